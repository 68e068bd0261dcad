/*
 * Row type for messages that carry a vCard. createRowView inflates the base incoming or outgoing
 * row, adds the vCard content into its component frame and stores a VcardViewHolder as the tag,
 * which the base bindRowView then casts. bindRowView parses the vCard from the message body and
 * fills in the name, the avatar and two actions. The left action either starts an SMS over SIP for
 * contacts with a login or opens the invite screen; the right action saves the contact into an
 * account picked from a dialog, going through VcardSaveTask when the vCard has a photo property.
 * Missing avatars are fetched by VcardAvatarLoadTask.
 */
package unique.packagename.attachment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.sip.SipUri;

import ezvcard.VCard;
import ezvcard.android.AndroidCustomFieldScribe;
import ezvcard.android.ContactOperations;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.vcard.ContactIdProperty;
import unique.packagename.contacts.vcard.ContactIdPropertyScribe;
import unique.packagename.contacts.vcard.PhotoProperty;
import unique.packagename.contacts.vcard.PhotoPropertyScribe;
import unique.packagename.contacts.vcard.ShareMode;
import unique.packagename.features.attachment.Attachment;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.features.tellfriend.TellFriendActivity;
import unique.packagename.sip.SipServersManager;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.StorageUtils;
import unique.packagename.widget.SendingProgressImageView;

public final class VcardMessageView extends MessageRowBase {

    /**
     * Read once when the class loads. It is both the name and the type of the extra phone entry
     * added to the account chooser, and contactSaver recognises that entry by this name.
     */
    final static String accountPhoneLabel = VippieApplication.getContext()
            .getString(R.string.account_phone);

    /**
     * A saver for the chosen account; the phone entry is no real account, so it saves on the
     * device alone, with no account name or type.
     */
    static ContactOperations contactSaver(Context context, Account account) {
        boolean onPhone = accountPhoneLabel.equals(account.name);
        return new ContactOperations(context, onPhone ? null : account.name, onPhone ? null : account.type);
    }

    @Override
    public View createRowView(LayoutInflater inflater, ViewGroup parent,
            Message message, Cursor cursor) {

        // Needs a non-null message or cursor, because the base returns null otherwise.
        View contentView = super.createRowView(inflater, parent, message,
                cursor);
        FrameLayout parentLayout = (FrameLayout)contentView
                .findViewById(R.id.component);
        // With a non-null root, inflate attaches the vCard layout to the frame and returns the
        // frame itself, so the lookups below search inside it.
        View view = inflater.inflate(R.layout.messages_contact_vcard,
                parentLayout);

        VcardViewHolder holder = new VcardViewHolder();
        holder.nameView = (TextView)view.findViewById(R.id.name);
        // This date view sits inside the vCard content, and the base bindRowView writes the time
        // or send-error text into it.
        holder.dateView = (TextView)view.findViewById(R.id.date);
        holder.avatarView = (ImageView)view.findViewById(R.id.internal_avatar);
        // The state and action views belong to the outer row layout, so they are looked up on
        // contentView.
        holder.stateView = (SendingProgressImageView)contentView
                .findViewById(R.id.state);
        holder.actionLeftView = (TextView)contentView
                .findViewById(R.id.action_left);
        holder.actionRightView = (TextView)contentView
                .findViewById(R.id.action_right);

        contentView.setTag(holder);

        return contentView;
    }

    @Override
    public void bindRowView(View view, final Context context, Message message,
            Cursor cursor) {
        // Runs first so the shared date, state and avatar parts are bound. After that, the message
        // argument is read directly and must be non-null.
        super.bindRowView(view, context, message, cursor);

        final Attachment attachment = Attachment.parseFirst(message.body);

        VcardViewHolder tag = (VcardViewHolder)view.getTag();

        Bitmap bitmap = null;
        // Null when the body holds no readable vCard; the final else branch then resets the row.
        final VCard vcard = parseVcard(message);

        if (vcard != null) {
            // Every branch sets the name, so a reused row never keeps the previous contact's text.
            if (vcard.getFormattedName() != null) {
                tag.nameView.setText(vcard.getFormattedName().getValue());
            } else {
                tag.nameView.setText("");
            }

            ImageView view2 = tag.avatarView;
            AvatarLoader renderer = AvatarLoader.getRenderer();
            // Outgoing messages that are not forwarded take the photo of the local contact named
            // by the vCard's contact id; the rest use the photo property in the vCard.
            if (!message.isIncoming()
                    && !(message.isOutgoing() && message.forwarded)) {
                ContactIdProperty contactId = vcard
                        .getProperty(ContactIdProperty.class);
                // Only non-negative contact ids are looked up; otherwise bitmap stays null and the
                // default picture is shown.
                if (contactId != null && contactId.contactId > -1) {
                    Account2 account = VippieApplication.getContactDirectory()
                            .findAccountById(contactId.contactId, true);
                    bitmap = VippieApplication.getContactDirectory()
                            .loadAvatar(account, null);
                }
            } else {
                PhotoProperty photo = vcard.getProperty(PhotoProperty.class);
                if (photo != null) {
                    if (ShareMode.LOGIN.equals(photo.type)) {
                        String name = photo.value;
                        // A null path means the login would resolve outside avatars/. In that case
                        // neither the file nor a download is tried, and the default picture is
                        // shown.
                        String path = resolveInside(StorageUtils
                                .getStoragePath("avatars/"),
                                name
                                + "_thumbnail.jpg");
                        if (path != null) {
                            File file = new File(path);
                            // A cached thumbnail is decoded at once. Otherwise the task downloads
                            // it and later sets it on view2, while the default picture shown below
                            // fills the gap.
                            if (file.exists()) {
                                bitmap = BitmapFactory.decodeFile(path);
                            } else {
                                VcardAvatarLoadTask task = new VcardAvatarLoadTask(
                                        this, photo, view2);
                                task.execute();
                            }
                        }
                    } else if (ShareMode.ATT_ID.equals(photo.type)) {
                        // The thumbnail name thumb_<id>.jpg matches the file VcardAvatarLoadTask
                        // reads after its download.
                        String name = "thumb_" + photo.value + ".jpg";
                        String path = resolveInside(StorageUtils
                                .getStoragePath("attachments/"), name);
                        if (path != null) {
                            File file = new File(path);
                            if (file.exists()) {
                                bitmap = BitmapFactory.decodeFile(path);
                            } else {
                                VcardAvatarLoadTask task = new VcardAvatarLoadTask(
                                        this, photo, view2);
                                task.execute();
                            }
                        }
                    }
                }
            }
            // Bitmap is null when there is no usable photo, when a download is still pending, or
            // when decoding fails, since BitmapFactory.decodeFile returns null in that case.
            if (bitmap != null) {
                renderer.setAvatar(view2, bitmap);
            } else {
                view2.setImageResource(R.drawable.ic_profile_id);
            }

            // find out if we should display SMS
            final boolean isIncoming = message.isIncoming();

            ContactIdProperty contactId = vcard
                    .getProperty(ContactIdProperty.class);

            // A contact id property with a non-empty login gets the SMS action; any other vCard
            // gets the invite action.
            if (contactId != null && !TextUtils.isEmpty(contactId.login)) {

                // CONTACT WITH LOGIN
                tag.actionLeftView.setText(R.string.push_notyfication_sms);
                tag.actionLeftView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The number is looked up at click time; if the vCard has no telephone
                        // entry, the click does nothing.
                        String contactNumber = findPhoneNumber(vcard);

                        if (contactNumber != null) {

                            contactNumber = SipContactsSync
                                    .normalizeNumber(contactNumber);

                            // Maps the normalised number to an app number. When none is found, the
                            // SIP URI targets the plain number; otherwise it targets the mapped
                            // one. In both cases the number is the third part and the server is
                            // chosen for the target.
                            String to = VippieApplication.getSipManager()
                                    .getContactsSync().getVippieNumber(contactNumber);

                            SipUri sipUri = TextUtils.isEmpty(to) ? // OUTSIDE
                                    SipUri
                                            .create(
                                                    contactNumber,
                                                    SipServersManager
                                                            .getServerForNumber(contactNumber),
                                                    contactNumber, "") :
                                    SipUri
                                            .create(
                                                    to,
                                                    SipServersManager
                                                            .getServerForNumber(to),
                                                    contactNumber, "");

                            VippieApplication.handleCallAction(context,
                                    sipUri, 2);
                        }
                    }
                });
            } else {
                // INVITE CONTACT
                tag.actionLeftView.setText(R.string.share_contact_action_invite);
                tag.actionLeftView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The invite screen opens even without a number; the number extra is added
                        // only when one is found.
                        Intent intent = new Intent(context,
                                TellFriendActivity.class);

                        String number = findPhoneNumber(vcard);

                        if (number != null) {
                            intent = TellFriendActivity.addNumberExtra(number,
                                    intent);
                        }

                        context.startActivity(intent);
                    }
                });
            }

            // SAVE
            {
                tag.actionRightView.setText(R.string.save_contact);
                tag.actionRightView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setIcon(R.drawable.icon);
                        builder.setTitle(R.string.contact_add_choose_account);

                        // get account to assign
                        AccountManager manager = AccountManager.get(context);
                        // Only accounts of type com.google are offered, besides the phone entry.
                        Account[] accounts = manager.getAccountsByType("com.google");
                        // copyOf grows the array by one null slot, which is then filled with the
                        // phone entry. For example, two Google accounts give three entries with
                        // the phone entry at index 2, and no Google accounts give the phone entry
                        // alone.
                        accounts = Arrays.copyOf(accounts, accounts.length + 1);
                        accounts[accounts.length - 1] = new Account(accountPhoneLabel,
                                accountPhoneLabel);
                        for (int i = 0; i < accounts.length; i++) {
                            new StringBuilder("PhoneBookAdd account type")
                                    .append(accounts[i]);
                            Log2.error();
                        }

                        final VcardAccountAdapter adapter = new VcardAccountAdapter(
                                VcardMessageView.this, context, accounts);
                        // which indexes the adapter, whose items are the accounts array in the
                        // same order.
                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                PhotoProperty photo = vcard
                                        .getProperty(PhotoProperty.class);
                                // With a photo property, VcardSaveTask first fetches the picture
                                // behind a progress dialog and inserts the contact afterwards.
                                // Without one, the contact is inserted at once on the UI thread.
                                // Either way, a failed insert is only logged and no success toast
                                // appears.
                                if (photo != null) {
                                    VcardSaveTask task = new VcardSaveTask(
                                            VcardMessageView.this, adapter.getItem(which),
                                            vcard, photo, context);
                                    task.execute();
                                } else {
                                    Account account = adapter.getItem(which);
                                    ContactOperations saver = contactSaver(context, account);
                                    try {
                                        saver.insertContact(vcard);
                                        Toast.makeText(context,
                                                R.string.save_contact_success,
                                                Toast.LENGTH_SHORT).show();
                                    } catch (RemoteException
                                            | OperationApplicationException e) {
                                        Log2.info(e);
                                    }
                                }
                            }
                        });
                        builder.show();
                    }
                });
            }
        } else {
            // Without a vCard, the row is reset and both click listeners are removed, so a reused
            // row does not act on an earlier contact. The action texts keep their last values.
            tag.nameView.setText("");
            tag.avatarView.setImageResource(R.drawable.ic_profile_id);
            tag.actionLeftView.setOnClickListener(null);
            tag.actionRightView.setOnClickListener(null);
        }
    }

    /**
     * Reads a vCard from attachment.remainder of the first attachment parsed from the body;
     * readNext returns null when that text holds no vCard. The registered scribes let the reader
     * turn the app's custom properties into the PhotoProperty and ContactIdProperty objects that
     * bindRowView asks for. An IOException is logged and gives null, and the reader is closed in
     * every case.
     */
    public static VCard parseVcard(Message message) {
        final Attachment attachment = Attachment.parseFirst(message.body);

        VCardReader vcardReader = new VCardReader(attachment.remainder);
        vcardReader.registerScribe(new AndroidCustomFieldScribe());
        vcardReader.registerScribe(new PhotoPropertyScribe());
        vcardReader.registerScribe(new ContactIdPropertyScribe());

        VCard vcard = null;
        try {
            vcard = vcardReader.readNext();
        } catch (IOException e) {
            Log2.info(e);
        } finally {
            try {
                vcardReader.close();
            } catch (IOException e) {
                Log2.info(e);
            }
        }

        return vcard;
    }

    /**
     * Same containment check as in VcardAvatarLoadTask: the joined path is returned only when it
     * resolves strictly inside base. A name that lands elsewhere, or that resolves to base itself,
     * yields null.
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

    /**
     * Returns the first non-empty telephone number in the vCard, or null if none.
     */
    static String findPhoneNumber(VCard vcard) {
        String contactNumber = null;

        // Entries are tried in vCard order and the text is returned as written. The SMS action
        // normalises it, while the invite action passes it on unchanged.
        List<Telephone> list = vcard.getProperties(Telephone.class);

        Iterator<Telephone> i = list.iterator();
        while (i.hasNext()) {
            Telephone contact = i.next();
            String normalizedNumber = contact.getText();
            if (!TextUtils.isEmpty(normalizedNumber)) {
                contactNumber = normalizedNumber;
                break;
            }
        }

        return contactNumber;
    }

}
