/*
 * Drives the contacts tab end to end: it signs a user in, seeds two device contacts of which only
 * the first has an app account, launches the tabs and finds the ContactPicker fragment. The test
 * then types into the filter field and uses rowOf to see which rows the adapter still holds. It
 * clicks a row's call and message buttons and checks the intents they start. Last, it deletes a
 * contact through its row action and confirms the phone book entry is gone. Every UI change is
 * followed by idling the main looper, so assertions see the refreshed list and the dispatched
 * intents.
 */
package unique.packagename.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import com.jalvatra.sip.SipUri;
import com.northeastvoip.ocy.R;
import unique.packagename.StandIns;
import unique.packagename.calling.CallActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** The contacts tab lists the phone book A-Z, filters, and its rows and context menu act. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    /**
     * Matches the fragment's exact class, so a subclass of ContactPicker would not be found; the
     * cast needs the tabs activity to be a FragmentActivity. It throws an AssertionError instead
     * of returning null, so a missing page fails here rather than later as a NullPointerException.
     */
    public static ContactPicker picker(Activity tabs) {
        for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (f.getClass() == ContactPicker.class) {
                return (ContactPicker) f;
            }
        }
        throw new AssertionError("no contacts page");
    }

    /**
     * Skips adapter items that are not ContactListRow, such as A-Z section headers, and builds a
     * fresh view for the first row whose contact name equals the given name exactly. It returns
     * null when no row matches, which the filter checks use to prove a contact is hidden.
     */
    public static View rowOf(ContactPicker picker, String name) {
        for (int i = 0; i < picker.list.getListAdapter().getCount(); i++) {
            Object item = picker.list.getListAdapter().getItem(i);
            if (item instanceof ContactListRow && name.equals(((ContactListRow) item).contact.name)) {
                return picker.list.getListAdapter().getView(i, null, picker.list.getList());
            }
        }
        return null;
    }

    @Test
    public void contactsTabListsFiltersCallsMessagesAndDeletes() throws Exception {
        StandIns.registeredUser("48501234567");
        WebApiServer.Account annaUser = StandIns.start().addAccount("48501111222");
        long anna = StandIns.deviceContact("Anna Nowak", "+48 501 111 222");
        StandIns.deviceContact("Bob Smith", "+1 555 0100");
        Activity tabs = StandIns.launch();
        StandIns.sipService();
        // Blocks until the app links the account to the device contact; the call and message
        // checks below expect the account's login, not the phone number.
        StandIns.awaitAppUser(annaUser);
        ContactPicker picker = picker(tabs);
        // Lets the adapter load before the visible text is read.
        ShadowLooper.idleMainLooper();
        String text = StandIns.visibleText(tabs);
        assertTrue(text, text.contains("Anna Nowak") && text.contains("Bob Smith"));

        EditText filter = picker.getView().findViewById(R.id.contacts_filter);
        filter.setText("bob");
        ShadowLooper.idleMainLooper();
        // Lowercase input still matches the capitalised name, so letter filtering ignores case.
        assertTrue(rowOf(picker, "Bob Smith") != null && rowOf(picker, "Anna Nowak") == null);
        filter.setText("2662"); // A-N-N-A on the keypad
        ShadowLooper.idleMainLooper();
        assertTrue(rowOf(picker, "Anna Nowak") != null && rowOf(picker, "Bob Smith") == null);

        View row = rowOf(picker, "Anna Nowak");
        row.findViewById(R.id.contact_actions_call).performClick();
        Intent call = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The SipUri's user is the account login rather than the dialled digits, which shows the
        // row was resolved to the app account.
        assertEquals(annaUser.login, ((SipUri) call.getParcelableExtra("EXTRA_CALL_URI")).user);
        row.findViewById(R.id.contact_actions_sms).performClick();
        // The chat intent is read from the application's shadow, not the activity's, so the
        // activity shadow would not hold it.
        Intent chat = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(annaUser.login, chat.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));

        // After the keypad filter only the first contact's row is left, so the last ContactListRow
        // the loop keeps is that contact.
        ContactListRow annaItem = null;
        for (int i = 0; i < picker.list.getListAdapter().getCount(); i++) {
            if (picker.list.getListAdapter().getItem(i) instanceof ContactListRow) {
                annaItem = (ContactListRow) picker.list.getListAdapter().getItem(i);
            }
        }
        // Calls the row's action with a fake menu item instead of opening the long-press menu; the
        // delete waits for the confirmation dialog.
        annaItem.getAction().onContextItemSelected2(annaItem, new RoboMenuItem(R.id.contact_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Looks up the id returned when the contact was seeded; a count of 0 proves the delete
        // reached the contacts provider, not just the list.
        android.database.Cursor c = tabs.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, "_id = ?", new String[] {String.valueOf(anna)}, null);
        assertEquals(0, c.getCount());
        c.close();
        // With the filter cleared the full list returns, so the deleted contact's absence is due
        // to the delete and not to the filter.
        filter.setText("");
        ShadowLooper.idleMainLooper();
        assertTrue(rowOf(picker, "Anna Nowak") == null && rowOf(picker, "Bob Smith") != null);
    }
}
