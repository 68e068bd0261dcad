/*
 * Default handler for contacts that have no type-6 URI, backed by the app's contact directory. The
 * constructor copies the contact's name and first phone-like URI. showAddOptions offers creating a
 * new contact (startInsertIntent) or choosing an existing one (pickContact). The picked contact
 * comes back through handleResult, which opens it for editing with the phone number supplied. The
 * subclass overrides startInsertIntent, addContact and handleResult, and also rewrites name.
 */
package unique.packagename.contacts.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.northeastvoip.ocy.R;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.NullSafeStringHolder;
import com.jalvatra.account.AccountUri;
import com.jalvatra.account.AccountManager2;
import com.jalvatra.log.Log2;

public class PhoneBookAddHandler implements AddContactHandler {

    /**
     * Protected so the subclass can read both fields and set name after its name prompt.
     */
    protected String phoneNumber;
    protected String name;

    PhoneBookAddHandler(NullSafeStringHolder contact) {

        /*
         * Retrieve phone from contact's data if available
         */
        phoneNumber = findPhoneNumber(contact);
        name = contact.name;
    }

    /**
     * Takes the user part of the first URI of type 2, 3 or -1, or an empty string when there is
     * none.
     */
    private static String findPhoneNumber(NullSafeStringHolder contact) {
        String phoneNumber = "";
        for (AccountUri au : contact.uris) {
            boolean correctType = au.type == 2 || au.type == 3 || au.type == -1;

            if (correctType) {
                phoneNumber = au.uri.user;
                break;
            }
        }
        return phoneNumber;
    }

    @Override
    public final void showAddOptions(final Activity activity, final int requestCode) {
        AlertDialog ad;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.menu_add_to_phonebook);
        builder.setItems(new String[] { activity.getResources().getString(R.string.menu_create_new_contact),
                activity.getResources().getString(R.string.menu_choose_existing_contact) },
                new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // which is the item index: 0 for create new, 1 for choose existing.
                        switch (which) {
                            case 0:
                                // Any exception is caught and logged, so a failed launch leaves
                                // the current screen as it was.
                                try {
                                    startInsertIntent(activity);
                                } catch (Exception e) {
                                    new StringBuilder("PhoneBookAddHandler unable to create contact: ").append(e);
                                    Log2.warning();
                                }
                                break;
                            case 1:
                                try {
                                    pickContact(activity, requestCode);
                                } catch (Exception e) {
                                    new StringBuilder("PhoneBookAddHandler unable to update contact: ").append(e);
                                    Log2.warning();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        ad = builder.create();
        ad.show();
    }

    @Override
    public void addContact(final Context context) {
        startInsertIntent(context);
    }

    protected void startInsertIntent(Context context) {
        /*
         * Launch the contact insert intent defined for a particular custom contacts Application...
         */
        Intent intent = VippieApplication.getContactDirectory().createIntent();
        AccountManager2 directory = VippieApplication.getContactDirectory();
        // Keys pass through the directory's normalizeKey, the same call handleResult uses for its
        // phone extra.
        intent.putExtra(directory.normalizeKey("intent_insert_phone"), phoneNumber);
        intent.putExtra(directory.normalizeKey("intent_insert_name"), name);
        context.startActivity(intent);
    }

    @Override
    public final void pickContact(Activity activity, int requestCode) {
        final Intent intent = VippieApplication.getContactDirectory().createPickIntent();
        // The caller must route a result with this requestCode to handleResult.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void handleResult(Activity activity, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            // A null data intent throws here and is caught and logged like any other failure.
            try {
                final Uri uri = data.getData();
                // Opens the picked contact for editing with only the phone number supplied. The
                // name is not passed.
                final Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                intent.putExtra(VippieApplication.getContactDirectory().normalizeKey("intent_insert_phone"), phoneNumber);
                activity.startActivity(intent);
            } catch(Exception e) {
                new StringBuilder("PhoneBookAddHandler handle picked contact error: ").append(e);
                Log2.warning();
            }
        }
    }

}
