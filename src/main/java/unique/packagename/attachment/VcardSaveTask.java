/*
 * Saves a shared contact after fetching its photo. onPreExecute shows a progress dialog and
 * doInBackground fetches the full-size picture by login or attachment id. Back on the UI thread,
 * onPostExecute dismisses the dialog and inserts the vCard into the chosen account through
 * VcardMessageView.contactSaver. Only status 2 leads to a save; any other status ends silently
 * with no contact and no toast. For an attachment id, the downloaded file is first added to the
 * vCard as a JPEG photo, while for a login the vCard is inserted as it is.
 */
package unique.packagename.attachment;

import android.accounts.Account;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import ezvcard.VCard;
import ezvcard.android.ContactOperations;
import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.vcard.PhotoProperty;
import unique.packagename.contacts.vcard.ShareMode;
import unique.packagename.util.GlobalDialog;
import unique.packagename.util.ProgressDialogProvider;
import unique.packagename.util.StorageUtils;

@SuppressWarnings("rawtypes")
final class VcardSaveTask extends AsyncTask {

    final VcardMessageView owner;
    private Account account;
    private VCard vcard;
    private final PhotoProperty photoRef;
    private Context context;
    private ProgressDialogProvider progressDialog = null;

    public VcardSaveTask(VcardMessageView vcardMessageView, Account item,
            VCard vcard, PhotoProperty photo, Context context) {
        this.owner = vcardMessageView;

        this.account = item;
        this.vcard = vcard;
        this.photoRef = photo;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created and shown only once per task, and onPostExecute dismisses it
        // whatever the result.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogProvider(
                    R.string.save_contact_progress);
            GlobalDialog.showDialog(progressDialog);
        }
    }

    @Override
    protected Object doInBackground(Object... args) {
        // An unknown photo type leaves status at 1, so nothing is saved.
        Integer status = 1;
        if (ShareMode.LOGIN.equals(photoRef.type)) {
            status = VippieApplication.getSipManager()
                    .getAvatarManager().fetchAvatar(photoRef.value);
        } else if (ShareMode.ATT_ID.equals(photoRef.type)) {
            // The full-size file, fetched whether or not the row's thumbnail was.
            String status2 = VippieApplication.getSipManager()
                    .getAttachmentManager().downloadAttachment(photoRef.value, ".jpg");
            if ("200".equals(status2))
                status = 2;
        }
        return status;
    }

    @Override
    protected void onPostExecute(Object result) {
        Integer status = (Integer)result;
        super.onPostExecute(null);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (2 == status.intValue()) {
            if (ShareMode.LOGIN.equals(photoRef.type)) {
                ContactOperations saver = VcardMessageView.contactSaver(context, account);
                try {
                    saver.insertContact(vcard);
                    Toast.makeText(context, R.string.save_contact_success,
                            Toast.LENGTH_SHORT).show();
                } catch (RemoteException | OperationApplicationException e) {
                    Log2.info(e);
                }
            } else if (ShareMode.ATT_ID.equals(photoRef.type)) {
                // The full-size file is <id>.jpg under attachments/, unlike the thumb_<id>.jpg
                // thumbnail the row shows.
                String fileName = photoRef.value + ".jpg";
                String path = resolveInside(
                        StorageUtils.getStoragePath("attachments/"), fileName);
                try {
                    // A name resolving outside attachments/ is turned into a
                    // FileNotFoundException. It then ends in the same IOException catch as a
                    // failed photo read, and the contact is not saved.
                    if (path == null) {
                        throw new FileNotFoundException(fileName);
                    }
                    // The photo is added to the same VCard object that the row's save listener
                    // holds.
                    vcard.addPhoto(new Photo(new File(path),
                            ImageType.JPEG));
                    ContactOperations saver = VcardMessageView.contactSaver(context, account);
                    try {
                        saver.insertContact(vcard);
                        Toast.makeText(context, R.string.save_contact_success,
                                Toast.LENGTH_SHORT).show();
                    } catch (RemoteException | OperationApplicationException e) {
                        Log2.info(e);
                    }
                } catch (IOException e) {
                    Log2.info(e);
                }
            }
        }
    }

    /**
     * Returns base + name only when its canonical path lies strictly inside the canonical base;
     * otherwise, or on IOException, returns null.
     */
    private static String resolveInside(String base, String name) {
        String path = base + name;
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(basePath + File.separator) ? path : null;
        } catch (IOException e) {
            return null;
        }
    }
};
