/*
 * Opens ContactsFragmentActivity in each pick mode and checks the result the picker sets on its
 * host or the activity it starts next. open builds a fresh activity and returns its first
 * fragment, pick puts the mode into the intent through putPickMode, and tap clicks a named
 * contact's row. All scenarios share the same seeded contacts: one with two numbers, and one whose
 * number is also an app account.
 */
package unique.packagename.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import com.jalvatra.sip.SipUri;
import com.northeastvoip.ocy.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.StandIns;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.stub.webapi.WebApiServer;
import unique.packagename.tabs.TabsFragmentActivity;

/** Each pick mode of the contacts picker returns what its caller reads. */
@RunWith(RobolectricTestRunner.class)
public class PickModesTest {

    /**
     * Assumes the picker is the activity's first fragment. Idling lets the list load before tap
     * reads the adapter. Each call makes a new activity, so results from earlier scenarios are not
     * read again.
     */
    public static ContactPicker open(Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(ContactsFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (ContactPicker) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * The mode reaches the picker only through putPickMode, and the intent targets
     * ContactsFragmentActivity within the application context.
     */
    static Intent pick(RequestType mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsFragmentActivity.class);
        ContactPicker.putPickMode(mode, intent);
        return intent;
    }

    /**
     * Clicks the first ContactListRow with that exact name through the ListView's
     * performItemClick, which runs the same item-click listener as a tap, passing a null view and
     * id 0. A name that is not listed fails with an AssertionError.
     */
    public static void tap(ContactPicker picker, String name) {
        for (int i = 0; i < picker.list.getListAdapter().getCount(); i++) {
            Object item = picker.list.getListAdapter().getItem(i);
            if (item instanceof ContactListRow && name.equals(((ContactListRow) item).contact.name)) {
                picker.list.getList().performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void pickModesReturnNumberContactSharedTextAndSeveralContacts() throws Exception {
        StandIns.registeredUser("48501234567");
        WebApiServer.Account bob = StandIns.start().addAccount("15550100");
        // This contact's second number is the one the number pick expects, and its id is kept to
        // check the contact pick.
        long anna = StandIns.deviceContact("Anna Nowak", "+48501111222", "+48223334455");
        StandIns.deviceContact("Bob Smith", "+15550100");
        StandIns.launch();
        StandIns.sipService();
        StandIns.awaitAppUser(bob);

        // A number (call transfer, tell a friend): Anna has two, so the user chooses the second.
        ContactPicker picker = open(pick(RequestType.PICK_PHONE_NUMBER));
        tap(picker, "Anna Nowak");
        // With two numbers the picker asks which one to use; item index 1 is the second, so the
        // result must carry that number and not the first.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity host = picker.getActivity();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(host).getResultCode());
        SipUri number = Shadows.shadowOf(host).getResultIntent().getParcelableExtra("uri");
        // Only the national digits are checked, so the test does not depend on how the user part
        // is prefixed.
        assertTrue(number.toString(), number.user.contains("223334455"));

        // A contact for a vCard: its id and lookup key.
        picker = open(pick(RequestType.PICK_CONTACT));
        tap(picker, "Anna Nowak");
        Intent result = Shadows.shadowOf(picker.getActivity()).getResultIntent();
        assertEquals(anna, result.getLongExtra("contact_id", 0));
        // The expected lookup key is "lookup" followed by the id, so a contact with id 7 would
        // give "lookup7".
        assertEquals("lookup" + anna, result.getStringExtra("contact_lookup_key"));

        // Text shared from another app: the tabs open the picker, the contact's chat gets the text.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        // A plain-text send intent makes the tabs activity start the picker; that started intent
        // is opened as is, so its pick mode comes from the tabs code.
        TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class, share).setup().get();
        picker = open(Shadows.shadowOf(tabs).getNextStartedActivity());
        tap(picker, "Bob Smith");
        // In share mode, tapping the contact with an app account starts that contact's chat at
        // once, carrying both the shared text and the login.
        Intent chat = Shadows.shadowOf(picker.getActivity()).getNextStartedActivity();
        assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("look at this", chat.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(bob.login, chat.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));

        // Several contacts for a group chat.
        picker = open(pick(RequestType.PICK_MULTIPLE_VIPPIE_NUMBER));
        tap(picker, "Anna Nowak");
        tap(picker, "Bob Smith");
        // In multiple mode taps only select rows; this view sets the result list. The first entry
        // is the contact tapped first, who is also first in the A-Z list.
        picker.getView().findViewById(R.id.contacts_invite_text).performClick();
        ArrayList<ParacerableContactEntry> picked = Shadows.shadowOf(picker.getActivity()).getResultIntent()
                .getParcelableArrayListExtra("key_multiple_contacts_picked");
        assertEquals(2, picked.size());
        assertEquals("Anna Nowak", picked.get(0).mDisplayName);
    }
}
