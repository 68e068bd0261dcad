/*
 * Adds a contact that carries a URI of type 6 to the phone book together with an extra IM data row
 * holding that URI's user part. Both addContact and startInsertIntent lead to showAccountPicker.
 * startInsertIntent first asks for a name when the stored one is blank. The picker lists the
 * requested accounts plus one local entry, and choosing an entry runs insertContact as a single
 * batch. handleResult instead attaches the same IM row to an existing contact the user has picked.
 */
package unique.packagename.contacts.a;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.Arrays;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.NullSafeStringHolder;
import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.util.StringUtils2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;

@SuppressWarnings("deprecation")
public final class AccountAddHandler extends PhoneBookAddHandler {
    /**
     * Label of the extra picker entry. insertContact also treats an account with this name as "no
     * account".
     */
    private final static String phoneAccountName = VippieApplication.getContext()
            .getString(R.string.account_phone);
    /**
     * User part of the contact's first type-6 URI, or an empty string when there is none.
     */
    protected String vippieId;

    AccountAddHandler(NullSafeStringHolder contact) {
        super(contact);

        String tmpVippieid = "";
        // Stops at the first match, so any later type-6 URIs are ignored.
        for (AccountUri au : contact.uris) {
            boolean correctType = au.type == 6;
            if (correctType) {
                tmpVippieid = au.uri.user;
                break;
            }
        }

        vippieId = tmpVippieid;
    }

    /**
     * Returns true only if applyBatch finishes without throwing. Any exception is logged and gives
     * false, and the provider applies none of the operations.
     */
    public final boolean insertContact(final Account account, Context context) {
        new StringBuilder("Vippieid Adding contact: ").append(name);
        Log2.info();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder bRaw = ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI);
        // A null account or the local picker entry stores the raw contact with null account name
        // and type.
        if (account != null && !phoneAccountName.equals(account.name)) {
            bRaw.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
            bRaw.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
        } else {
            bRaw.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
            bRaw.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
        }
        ops.add(bRaw.build());

        ContentProviderOperation.Builder bName = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI);
        // Back reference 0 takes the raw contact id produced by the operation at index 0, so the
        // raw-contact insert must stay first in the list.
        bName.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
        bName.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");

        // A blank name still inserts the name row, just without a display name.
        if (!StringUtils2.isBlank(name)) {
            bName.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        }

        ops.add(bName.build());

        // The phone row is added only for a non-blank number taken from the base class.
        if (!StringUtils2.isBlank(phoneNumber)) {
            bName = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            bName.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
            bName.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
            bName.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
            bName.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
            ops.add(bName.build());
        }

        // The IM row is always added, even when vippieId is empty.
        bName = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        bName.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/im")
                .withValue(ContactsContract.CommonDataKinds.Im.DATA, vippieId)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 0)
                .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, -1)
                .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
                        "http://schemas.google.com/g/2005#Open Call")
                .withValue(ContactsContract.CommonDataKinds.Im.LABEL, "Open Call");

        ops.add(bName.build());
        boolean isSuccess = false;
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            isSuccess = true;
        } catch (Exception e) {
            Log2.warning("Vippieid Something went wrong during creation!", e);
        }
        return isSuccess;
    }

    @Override
    public final void addContact(Context context) {
        // Unlike startInsertIntent, this skips the name prompt and goes straight to the account
        // picker.
        showAccountPicker(context);
    }

    @Override
    protected final void startInsertIntent(final Context context) {
        if (StringUtils2.isBlank(name)) {
            final Activity activity = (Activity) context;
            final ActionCallback callback = new ActionCallback() {

                @Override
                public final void onAction(RegistrationDialog dialog,
                        Object... arguments) {

                    // arguments[0] is the combined name from the go action. Storing it in the
                    // field makes insertContact use it.
                    String name = (String) arguments[0];
                    AccountAddHandler.this.name = name;
                    showAccountPicker(context);
                    dialog.dialog.cancel();
                }
            };
            final AddContactDialog contactDialog = new AddContactDialog(activity);
            View v = contactDialog.inflateContent(R.layout.contact_dialog_add);
            final EditText firstName = (EditText) v.findViewById(R.id.contact_firstname);
            final EditText lastName = (EditText) v.findViewById(R.id.contact_lastname);

            // Send, Done or Go on the last-name keyboard clicks the save button, so keyboard
            // submission goes through the same check.
            lastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_GO) {
                        contactDialog.goButton.performClick();
                        return true;
                    }
                    return false;
                }
            });

            contactDialog.setGoAction(new ActionCallback() {
                @Override
                public final void onAction(RegistrationDialog dialog, Object... arguments) {
                    String first = firstName.getText().toString();
                    String last = lastName.getText().toString();

                    // Examples: first "" and last "Smith" give "Smith". First "Ann" and last ""
                    // give "Ann " with a trailing space. Both blank show a toast and leave the
                    // dialog open.
                    if (StringUtils2.isBlank(first) && StringUtils2.isBlank(last)) {
                        Toast.makeText(activity, R.string.add_empty_name, Toast.LENGTH_SHORT).show();
                    } else {
                        String name = last;
                        if (!StringUtils2.isBlank(first)) {
                            name = first + " " + last;
                        }

                        callback.onAction(dialog, name);
                    }
                }
            });
            contactDialog.show();
        } else {
            showAccountPicker(context);
        }
    }

    protected final void showAccountPicker(final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.drawable.icon);
        dialog.setTitle(R.string.contact_add_choose_account);

        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.google");
        // copyOf adds one null slot at the end, filled with a pseudo account named after the local
        // entry. The list therefore has at least one item even when no accounts are found.
        accounts = Arrays.copyOf(accounts, accounts.length + 1);
        accounts[accounts.length - 1] = new Account(phoneAccountName, phoneAccountName);

        for (int i = 0; i < accounts.length; i++) {
            new StringBuilder("PhoneBookAdd account type").append(accounts[i]);
            Log2.error();
        }

        final AccountChoiceAdapter adapter = new AccountChoiceAdapter(this, context, accounts);

        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                // which is the position in the adapter, which follows the array order, so the last
                // position is the local entry.
                final Account account = adapter.getItem(which);
                boolean isSuccess = insertContact(account, context);
                final String text;
                if (!isSuccess) {
                    text = context.getString(R.string.contact_add_error);
                } else {
                    text = context.getString(R.string.contact_add_success);
                    // Only success closes the calling activity. This assumes the context is an
                    // Activity. On failure it stays open and shows the error toast.
                    Activity parent = (Activity) context;
                    parent.finish();
                }

                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    @Override
    public final void handleResult(Activity activity, int resultCode, Intent data) {
        // data is the result of pickContact. Its URI names the picked contact.
        if(resultCode == Activity.RESULT_OK) {
            final Uri uri = data.getData();
            /*
             * First step: obtain Android contact id from Contacts database.
             */
            final String[] projection = new String[] { BaseColumns._ID };
            final Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            final int contacId;
            // When the query returns no row, -1 stands as the contact id.
            if (cursor.moveToFirst()) {
                contacId = cursor.getInt(0);
            } else {
                contacId = -1;
            }

            cursor.close();

            /* Second step: Obtain the contact raw ID */
            final String[] projection2 = new String[] { ContactsContract.Data.RAW_CONTACT_ID };
            final String selection = ContactsContract.Data.CONTACT_ID + "=?";
            final String[] selectionArgs = new String[] { String.valueOf((long) contacId) };
            // Data rows are selected by contact id. Only the first row's raw contact id is used,
            // so the IM row goes to one raw contact even when several are joined.
            final Cursor cc = VippieApplication.getResolver().query(ContactsContract.Data.CONTENT_URI, projection2, selection,
                    selectionArgs, null);

            final int rawId;
            if (cc.moveToFirst()) {
                rawId = cc.getInt(cc.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            } else {
                // With no matching row, rawId stays -1 and is still written below.
                rawId = -1;
            }

            cc.close();

            // The same values as the IM row in insertContact, so both paths store identical rows.
            final ContentValues cv = new ContentValues();
            cv.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            cv.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/im");
            cv.put(ContactsContract.CommonDataKinds.Im.DATA, vippieId);
            cv.put(ContactsContract.CommonDataKinds.Phone.TYPE, 0);
            cv.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, -1);
            cv.put(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,
                    "http://schemas.google.com/g/2005#Open Call");
            cv.put(ContactsContract.CommonDataKinds.Im.LABEL, "Open Call");

            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cv);
        }
    }
}
