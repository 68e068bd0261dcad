/*
 * Drives voicemail from start to end in one Robolectric test, against the test SIP wrapper and the
 * test web API server. Injected SIP MESSAGE bodies fill VoicemailManager.messages, the settings
 * and list screens read and change that state, and the server-side account records what the app
 * saved. The steps depend on order: the list screen shows messages from the earlier injections,
 * and the removal count starts from the three messages present then. Greeting upload and delete
 * run on their own threads and report each status through GreetingManager's listener.
 */
package unique.packagename.features.voicemail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.features.voicemail.greeting.DeleteGreetingThread;
import unique.packagename.features.voicemail.greeting.GreetingManager;
import unique.packagename.features.voicemail.greeting.GreetingStatus;
import unique.packagename.features.voicemail.greeting.UploadGreetingThread;
import unique.packagename.sip.SipManager;
import unique.packagename.stub.webapi.WebApiServer;

/** Voicemail XML by SIP MESSAGE, the lists (play, delete), the settings on /vm.ashx, the greeting. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {

    /**
     * Builds one voicemail_message element, with from used for both caller_ani and display_name;
     * the start time and the 12-second duration are fixed.
     */
    static String vm(String id, String from, int type) {
        return "<voicemail_message><id>" + id + "</id><caller_ani>" + from + "</caller_ani><display_name>" + from
                + "</display_name><message_type>" + type + "</message_type><message_start>2026-12-01 10:00:00</message_start>"
                + "<duration>12</duration></voicemail_message>";
    }

    @Test
    public void voicemailArrivesPlaysDeletesAndSettingsAndGreetingSync() throws Exception {
        // The account starts with vm "0" and a mail address, and the last save is checked to
        // change these to "-1" and the new address.
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        account.vm = "0";
        account.vmEmail = "me@example.com";
        StandIns.launch();
        StandIns.sipService();
        // Waits for SIP registration before any voicemail message is injected.
        StandIns.await(() -> SipManager.getInstance().isRegistered());
        final VoicemailManager voicemail = VippieApplication.getVoicemail();

        // A body that starts with the list tag, then an update with one known and one new message.
        PJSIPWrapper.injectMessage("sip:voicemail@sip.example", "text/plain",
                "<voicemail_messages>" + vm("17", "48600111222", 0) + vm("18", "48600333444", 0) + "</voicemail_messages>", "m1");
        // Both new ids, 17 and 18, are added.
        StandIns.await(() -> voicemail.messages.size() == 2);
        // This one laid out with line breaks and indents.
        PJSIPWrapper.injectMessage("sip:voicemail@sip.example", "text/plain",
                "<?xml version=\"1.0\"?>\n<voicemail_messages>\n  " + vm("18", "48600333444", 1) + "\n  " + vm("19", "48600555666", 0)
                        + "\n</voicemail_messages>\n", "m2");
        // The update keeps 18 once and adds 19, giving three; the XML declaration, line breaks and
        // indents are read like the compact form.
        StandIns.await(() -> voicemail.messages.size() >= 3);
        // The list stays in arrival order, and the update does not duplicate 18.
        assertEquals(List.of("17", "18", "19"), voicemail.messages.stream().map(m -> m.id).collect(java.util.stream.Collectors.toList()));
        // deepToString flattens the sent list so that any sent message can match "Voicemail heard
        // 19".
        StandIns.await(() -> java.util.Arrays.deepToString(PJSIPWrapper.sentMessages.toArray()).contains("Voicemail heard 19"));

        // The settings screen (as the voicemail push opens it) loads /vm.ashx.
        ActivityController<MainVoicemailActivity> settings = Robolectric.buildActivity(MainVoicemailActivity.class).setup();
        // The settings screen loads the account from the server asynchronously, so the fields are
        // awaited rather than read at once.
        final MainVoicemailActivity screen = settings.get();
        final EditText email = screen.findViewById(R.id.voicemail_send_mail);
        StandIns.await(() -> "me@example.com".equals(email.getText().toString()));
        ToggleButton toggle = screen.findViewById(R.id.voicemail_toggle_btn);
        // With vm "0" on the account, the toggle shows voicemail on.
        assertTrue(toggle.isChecked());

        screen.findViewById(R.id.voicemail_new_unheard_row).performClick();
        Intent unheard = Shadows.shadowOf(screen).getNextStartedActivity();
        // The unheard row opens the list with type TYPE_UNHEARD.
        assertEquals(VoiceMessage.TYPE_UNHEARD, unheard.getIntExtra("type", 0));
        // The list activity is built from that exact intent, so it filters by the same type.
        VoicemailListFragmentActivity list = Robolectric.buildActivity(VoicemailListFragmentActivity.class, unheard).setup().get();
        ShadowLooper.idleMainLooper();
        ListView rows = list.findViewById(android.R.id.list);
        int shown = rows.getAdapter().getCount();
        assertTrue("unheard messages listed: " + shown, shown >= 1);
        VoiceMessage first = (VoiceMessage) rows.getAdapter().getItem(0);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.voicemail_call).performClick();
        Intent play = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Playing is a call whose user is "950msg" plus the message id, and afterwards the message
        // counts as heard.
        assertEquals("950msg" + first.id, ((com.jalvatra.sip.SipUri) play.getParcelableExtra("EXTRA_CALL_URI")).user);
        assertEquals(VoiceMessage.TYPE_HEARD, first.messageType);

        // Edit mode shows the remove buttons: the first row goes from the list and from the server.
        list.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(R.id.action_voicemail_edit));
        // The edit item has put the rows in remove mode; the removed row leaves the manager's list
        // at once, going from 3 to 2, and a "Delete voicemail" SIP message with its id follows.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.voicemail_remove).performClick();
        assertEquals(2, voicemail.messages.size());
        assertFalse(voicemail.messages.contains(first));
        StandIns.await(() -> java.util.Arrays.deepToString(PJSIPWrapper.sentMessages.toArray()).contains("Delete voicemail " + first.id));

        // Voicemail off and a new e-mail are saved on leaving; "record greeting" dials 750.
        screen.findViewById(R.id.voicemail_record_greeting).performClick();
        // Record greeting starts a call to 750.
        assertEquals("750", ((com.jalvatra.sip.SipUri) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra("EXTRA_CALL_URI")).user);
        toggle.setChecked(false);
        email.setText("new@example.com");
        // Finishing the screen saves the settings: the toggle turned off becomes vm "-1" on the
        // account, together with the new address.
        screen.finish();
        StandIns.await(() -> "new@example.com".equals(account.vmEmail) && "-1".equals(account.vm));

        // The recorded greeting goes up and is deleted again, each result reaching the listener.
        final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
        // The listener collects each status in order; CopyOnWriteArrayList lets the greeting
        // threads add while the test thread reads.
        GreetingManager greetings = new GreetingManager();
        greetings.listener = statuses::add;
        File wav = File.createTempFile("greeting", ".wav");
        // Seven bytes beginning with the RIFF tag; the server must end up with exactly these
        // bytes.
        Files.write(wav.toPath(), new byte[] {'R', 'I', 'F', 'F', 1, 2, 3});
        new UploadGreetingThread(greetings, wav).start();
        StandIns.await(() -> statuses.size() == 1);
        assertArrayEquals(new byte[] {'R', 'I', 'F', 'F', 1, 2, 3}, account.greeting);
        new DeleteGreetingThread(greetings).start();
        StandIns.await(() -> statuses.size() == 2);
        // After the first delete the server holds no greeting.
        assertEquals(null, account.greeting);
        new DeleteGreetingThread(greetings).start();
        StandIns.await(() -> statuses.size() == 3);
        // Deleting again with nothing stored reports DELETE_FAILURE as the third status.
        assertEquals(List.of(GreetingStatus.UPLOAD_SUCCESS, GreetingStatus.DELETE_SUCCESS, GreetingStatus.DELETE_FAILURE), statuses);

        // A display name with an escaped ampersand is read as it was written.
        PJSIPWrapper.injectMessage("sip:voicemail@sip.example", "text/plain", "<voicemail_messages>"
                + vm("20", "48600777888", 1).replace("<display_name>48600777888", "<display_name>Ann &amp; Bob") + "</voicemail_messages>", "m3");
        // Message 20 is new, so the list grows back to three after the earlier removal.
        StandIns.await(() -> voicemail.messages.size() == 3);
        // The &amp; entity in display_name is decoded to a plain ampersand.
        assertEquals("Ann & Bob", voicemail.messages.get(2).displayName);
    }
}
