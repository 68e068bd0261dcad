/*
 * Downloads a missing vCard avatar in the background and then shows it in the row's avatar view.
 * doInBackground fetches by login through the avatar manager, or by attachment id as a 50 by 50
 * JPEG, and onPostExecute acts only on status 2. On the UI thread, onPostExecute decodes the
 * cached file and hands it to the avatar renderer. The files it reads, <login>_thumbnail.jpg under
 * avatars/ and thumb_<id>.jpg under attachments/, match the ones VcardMessageView checks before
 * starting this task.
 */
package unique.packagename.attachment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.vcard.PhotoProperty;
import unique.packagename.contacts.vcard.ShareMode;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.util.StorageUtils;

@SuppressWarnings("rawtypes")
final class VcardAvatarLoadTask extends AsyncTask {

    final VcardMessageView owner;
    private final PhotoProperty photoRef;
    private ImageView avatarView = null;

    public VcardAvatarLoadTask(VcardMessageView vcardMessageView,
            PhotoProperty photo, ImageView view2) {
        this.owner = vcardMessageView;

        this.photoRef = photo;
        this.avatarView = view2;
    }

    @Override
    protected Object doInBackground(Object... args) {
        // Stays 1, so nothing is shown, when the photo type is neither login nor attachment id, or
        // when the download answers anything other than "200".
        int status = 1;
        if (ShareMode.LOGIN.equals(photoRef.type)) {
            status = VippieApplication.getSipManager()
                    .getAvatarManager().fetchSmallAvatar(photoRef.value);
        } else if (ShareMode.ATT_ID.equals(photoRef.type)) {
            String status2 = VippieApplication.getSipManager()
                    .getAttachmentManager().downloadImage(
                            VippieApplication.getSettings().getUsername(),
                            photoRef.value, 50, 50, ".jpg");
            if ("200".equals(status2))
                status = 2;
        }
        return status;
    }

    @Override
    protected void onPostExecute(Object result) {
        Integer status = (Integer)result;
        super.onPostExecute(null);

        if (2 == status.intValue()) {
            String absolutePath = null;
            if (ShareMode.LOGIN.equals(photoRef.type)) {
                absolutePath = resolveInside(StorageUtils
                        .getStoragePath("avatars/"),
                        photoRef.value + "_thumbnail.jpg");
            } else if (ShareMode.ATT_ID.equals(photoRef.type)) {
                absolutePath = resolveInside(StorageUtils
                        .getStoragePath("attachments/"),
                        "thumb_" + photoRef.value + "" + ".jpg");
            }
            // Skips a null path, which comes from a rejected name or an unknown type, and also
            // skips a file that is still missing.
            if (!TextUtils.isEmpty(absolutePath) && new File(absolutePath).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
                AvatarLoader.getRenderer().setAvatar(
                        avatarView, bitmap);
            }
        }
    }

    /**
     * Joins base and name and returns the joined path only when its canonical form lies strictly
     * inside the canonical base. For example, with base /s/avatars/ a name of ../x resolves to
     * /s/x and gives null. Any IOException also gives null.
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
