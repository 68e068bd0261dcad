/*
 * Runs the user search screen against one other test-server account, with the own account
 * registered on SIP so that calls and chats can start. Queries go in order: a too-short one, an
 * e-mail that fills in the found user's fields and enables free call and chat, a partial surname
 * that lists one match, the other account's number, which opens its contact info, a number with a
 * rate, and a number without one. Every query is typed into the same field and started with the
 * search button, and answers are polled for.
 */
package unique.packagename.features.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.StandIns;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.sip.SipManager;
import unique.packagename.stub.webapi.WebApiServer;

/** Search users by e-mail, name or number on /search.ashx; call or chat with a found one; rates for an unknown number. */
@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {

    @Test
    public void searchFindsByEmailNameAndShowsRatesForUnknownNumber() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account jan = server.addAccount("48600999888");
        jan.username = "jank";
        jan.profile.put("fn", "Jan").put("ln", "Kowalski").put("em", "jan@example.com").put("co", "PL");
        StandIns.registeredUser("48501234567");
        StandIns.launch();
        StandIns.sipService();
        StandIns.await(() -> SipManager.getInstance().isRegistered());
        final UserAddActivity screen = Robolectric.buildActivity(UserAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAddActivity.class)).setup().get();
        EditText query = screen.findViewById(R.id.search_text);

        // Two characters are below the minimum, so the toast is read at once without waiting.
        query.setText("ja");
        screen.findViewById(R.id.search_btn).performClick();
        assertEquals(screen.getString(R.string.add_min_char), ShadowToast.getTextOfLatestToast());

        query.setText("jan@example.com");
        screen.findViewById(R.id.search_btn).performClick();
        final EditText first = screen.findViewById(R.id.first_name_val);
        StandIns.await(() -> "Jan".equals(first.getText().toString()));
        screen.findViewById(R.id.vippie_freecall).performClick();
        // The call intent carries a SIP URI whose user part is the found account's login.
        Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(jan.login, ((com.jalvatra.sip.SipUri) call.getParcelableExtra("EXTRA_CALL_URI")).user);
        screen.findViewById(R.id.vippie_freesms).performClick();
        assertEquals(jan.login, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));

        // Saving the found user as a contact needs a name.
        first.setText("");
        ((EditText) screen.findViewById(R.id.last_name_val)).setText("");
        // With both name fields empty, create refuses with a toast instead of saving.
        screen.findViewById(R.id.create).performClick();
        assertEquals(screen.getString(R.string.add_empty_name), ShadowToast.getTextOfLatestToast());

        query.setText("kowal");
        screen.findViewById(R.id.search_btn).performClick();
        final ListView results = screen.findViewById(R.id.search_results_list);
        // A partial surname searches by name and yields a result list rather than one filled-in
        // profile.
        StandIns.await(() -> results.getAdapter().getCount() == 1);

        // A registered number opens the found user's info; the free chat on its row is with the user's login.
        query.setText("48600999888");
        screen.findViewById(R.id.search_btn).performClick();
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // A number that belongs to a registered account goes straight to its contact info screen,
        // started on the application.
        StandIns.await(() -> app.peekNextStartedActivity() != null);
        Intent open = app.getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), open.getComponent().getClassName());
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, open).setup().get();
        // Drains the main looper so that the info screen's numbers are loaded before its list rows
        // are built.
        ShadowLooper.idleMainLooper();
        ListView numbers = info.findViewById(R.id.contact_info_numbers);
        View row = numbers.getAdapter().getView(0, null, numbers);
        // Spaces are removed before the check, since the number may be shown grouped; only the
        // national part is required.
        assertTrue(((TextView) row.findViewById(R.id.contacts_info_numbers_number)).getText().toString().replace(" ", "").contains("600999888"));
        row.findViewById(R.id.vippie_freesms).performClick();
        Intent chat = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(MessagesFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(jan.login, chat.getStringExtra(BaseMessagesFragment.EXTRA_CONTACT_LOGIN));

        // An unregistered number brings back rates, shown as text starting with Call, and offers a
        // paid call.
        query.setText("48 600 123 456");
        screen.findViewById(R.id.search_btn).performClick();
        final TextView rates = screen.findViewById(R.id.rates);
        StandIns.await(() -> rates.getText().toString().startsWith("Call "));
        screen.findViewById(R.id.contact_int_call).performClick();
        Intent paid = Shadows.shadowOf(screen).getNextStartedActivity();
        // The paid call's SIP user is the typed digits with spaces stripped and an int prefix: 48
        // 600 123 456 becomes int48600123456.
        assertEquals("int48600123456", ((com.jalvatra.sip.SipUri) paid.getParcelableExtra("EXTRA_CALL_URI")).user);

        // A number the server has no rate for shows no amounts; "create" saves that number, not Jan found before.
        query.setText("999 123 4567");
        screen.findViewById(R.id.search_btn).performClick();
        // With no rate, the amounts are empty and only the labels and units remain: Call /minute,
        // then SMS on the next line.
        StandIns.await(() -> rates.getText().toString().equals("Call /minute\nSMS "));
        screen.findViewById(R.id.create).performClick();
        // Create offers a choice list; the first item is picked, and the insert intent must carry
        // the number exactly as typed, spaces included.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent insert = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("999 123 4567", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
