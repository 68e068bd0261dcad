/*
 * Checks two ways a number gets into the phone book. From the call log's context menu, the first
 * dialog choice starts a new-contact insert and the second picks an existing contact and then
 * edits it. Both carry the number with a leading "+". A user found on the web API by e-mail is
 * then created through UserAddActivity under the last account offered. The contact directory must
 * read the new contact back with a type 6 row holding the user's username.
 */
package unique.packagename.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.sip.SipUri;
import com.northeastvoip.ocy.R;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.callslog.CallLogFragment;
import unique.packagename.callslog.CallLogTest;
import unique.packagename.features.search.UserAddActivity;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * A number of the call log goes into the phone book as a new contact or into an existing
 * one; a found app user is saved under an account with its id row, which the directory reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToPhoneBookTest {

    @Test
    public void addsCallLogNumberAndFoundUserToThePhoneBook() throws Exception {
        // The server account's username and profile fields are what the search later finds and
        // fills in.
        WebApiServer server = StandIns.start();
        WebApiServer.Account jan = server.addAccount("48600999888");
        jan.username = "jank";
        jan.profile.put("fn", "Jan").put("ln", "Kowalski").put("em", "jan@example.com");
        StandIns.registeredUser("48501234567");
        // The returned contact id is later handed back as the result of the pick.
        long existing = StandIns.deviceContact("Anna Nowak", "+48501111222");
        Activity tabs = StandIns.launch();
        // A single call of type 2 and length 0 gives the call log tab exactly one row to act on.
        VippieApplication.getCallLog().logCall(SipUri.create("48600777666", "sip.example", "48600777666", ""), 2, 0, new Date());

        final CallLogFragment fragment = CallLogTest.openCallLog(tabs);
        StandIns.await(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 1);
        // Context item 5 on row 0 opens the add-to-phone-book dialog, and its first entry asks for
        // a new contact.
        fragment.onContextItemSelected(CallLogTest.item(5, 0));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent insert = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("+48600777666", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        fragment.onContextItemSelected(CallLogTest.item(5, 0));
        // The second entry picks an existing contact for a result. Feeding back that contact's uri
        // makes the tab start an edit of the same contact id.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = Shadows.shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, existing)));
        Intent edit = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(existing, ContentUris.parseId(edit.getData()));
        assertEquals("+48600777666", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // A found app user: created on the phone (no account) with its number and id row.
        UserAddActivity search = Robolectric.buildActivity(UserAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAddActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("jan@example.com");
        search.findViewById(R.id.search_btn).performClick();
        final EditText first = search.findViewById(R.id.first_name_val);
        // The search runs asynchronously, so the form counts as filled once the first name from
        // the profile shows up.
        StandIns.await(() -> "Jan".equals(first.getText().toString()));
        search.findViewById(R.id.create).performClick();
        // The first dialog choice leads to an account list, and its last entry is clicked by
        // position.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog accounts = ShadowAlertDialog.getLatestAlertDialog();
        accounts.getListView().performItemClick(null, accounts.getListView().getCount() - 1, 0);
        ShadowLooper.idleMainLooper();
        // Two accounts are expected: the contact made by deviceContact and the newly created one.
        StandIns.await(() -> VippieApplication.getContactDirectory().getAccounts().length == 2);
        Account2 saved = null;
        for (Account2 a : VippieApplication.getContactDirectory().getAccounts()) {
            if ("Jan Kowalski".equals(a.name)) {
                saved = a;
            }
        }
        boolean hasId = false;
        for (AccountUri uri : saved.uris) {
            // The |= keeps the flag true once any row is an id row of type 6 whose user is the
            // username.
            hasId |= uri.type == 6 && "jank".equals(uri.uri.user);
        }
        assertTrue("the app id row is read back", hasId);
    }
}
