/*
 * Runs one-to-one text chat end to end through the SIP wrapper's test hooks. injectMessage feeds
 * incoming MESSAGE bodies, and the wrapper's sentMessages and sentInfos lists record what the app
 * sends; the helpers last and sent read them under a lock on the wrapper class. A single method
 * runs the whole story in order, because each step relies on state the previous one left: the
 * stored conversation, the open chat screen and the saved settings. mine finds my outgoing message
 * in the message directory so its status can be followed, and notified scans the shadow
 * notification manager for a text.
 */
package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.jalvatra.messages.Message;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;
import com.northeastvoip.ocy.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsStore;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * A MESSAGE arrives (stored, notified, confirmed), the notification opens the
 * conversation (read receipt; title with photo and presence), text goes out tagged to the peer's login
 * (escaped, blank refused, CPIM when set), 200/CONF/READ mark it sent, delivered, read; no notification
 * while the conversation is open.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void receiveOpenSendAndReceipts() throws Exception {
        // The server, the registered user and the peer's account all exist before launch, so the
        // app registers and can see the peer's status.
        WebApiServer server = StandIns.start();
        StandIns.registeredUser("48501234567");
        WebApiServer.Account peer = server.addAccount("48509876543");
        // The peer is in the phone book with a photo and has set a status text.
        peer.statusText = "On my way";
        peer.statusTime = System.currentTimeMillis();
        // The photo is 12x9 pixels; the avatar check later compares width 12 to tell this photo
        // from any default image.
        StandIns.contactPhoto(StandIns.deviceContact("Peter Peer", "48509876543"), 12, 9);
        StandIns.deviceContact("Zofia Las", "+48 600 100 200"); // no app users
        // Both numbers are written in their own format, with spaces or with a 0048 prefix and a
        // dash; later each must resolve to the bare digits 48600100200 and 48600300400.
        StandIns.deviceContact("Jan Las", "0048 600-300-400");
        Activity tabs = StandIns.launch();
        StandIns.sipService();
        // Presence and messages are exercised only after registration has completed.
        assertTrue(StandIns.until(() -> VippieApplication.getSipManager().isRegistered()));
        SipUri peerUri = SipUri.create(peer.login, "sip.example", "", "");
        // Presence is keyed by the peer's SIP URI at sip.example; waiting for the text here means
        // the title check later does not race the presence update.
        assertTrue("the peer's status is known", StandIns.until(() -> "On my way".equals(
                VippieApplication.getSipManager().getPresenceManager().getPresence(peerUri).presenceText)));
        // Every injected MESSAGE below uses this From header: the quoted number, then the SIP URI
        // with the peer's login.
        String from = "\"" + peer.number + "\" <sip:" + peer.login + "@sip.example>";

        // The body starts with the tag ~[ID:abc123]; the app must answer with exactly
        // ~[CONF:abc123], the body sent() looks for.
        PJSIPWrapper.injectMessage(from, "text/plain", "~[ID:abc123]Hi there", "m1");
        assertTrue(StandIns.until(() -> sent("~[CONF:abc123]")));
        NotificationManager nm = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification belongs to this message, and its text is the body without
        // the id tag.
        Notification note = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hi there", note.extras.getString(Notification.EXTRA_TEXT));

        // The content intent saved in the notification opens the chat activity, as a tap would.
        Intent open = Shadows.shadowOf(note.contentIntent).getSavedIntent();
        ActivityController<MessagesFragmentActivity> screen = Robolectric.buildActivity(MessagesFragmentActivity.class, open).setup();
        MessagesFragmentActivity chat = screen.get();
        assertTrue(StandIns.until(() -> StandIns.visibleText(chat).contains("Hi there")));
        assertTrue(StandIns.visibleText(chat), StandIns.visibleText(chat).contains("Peter Peer"));
        // The title shows the contact's photo and the peer's presence.
        assertTrue("presence", StandIns.until(() -> StandIns.visibleText(chat).contains("On my way")));
        ImageView avatar = chat.findViewById(R.id.title_avatar);
        // Width 12 matches the 12x9 contact photo, so a placeholder drawable would not pass.
        assertTrue("avatar", StandIns.until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 12));
        // Once the message is shown in the open chat, the app sends the READ receipt with the same
        // id.
        assertTrue(StandIns.until(() -> sent("~[READ:abc123]")));

        View send = chat.findViewById(R.id.btn_message_send);
        // The send button stays hidden for empty input; typing sends an INFO with typing start,
        // and sending sends one with typing stop.
        assertFalse("empty input: no send button", send.getVisibility() == View.VISIBLE);
        EditText input = chat.findViewById(R.id.edt_message_content);
        input.setText("Hello there");
        assertTrue(PJSIPWrapper.sentInfos.get(PJSIPWrapper.sentInfos.size() - 1)[2].contains("<typing_state>start</typing_state>"));
        send.performClick();
        // In each recorded entry, element 0 is the destination, 1 the content type and 2 the body,
        // as the CPIM check below shows.
        String body = PJSIPWrapper.sentMessages.get(PJSIPWrapper.sentMessages.size() - 1)[2];
        // The sent text is prefixed with a fresh six-character id tag.
        assertTrue(body, body.matches("~\\[ID:\\w{6}\\]Hello there"));
        assertTrue(PJSIPWrapper.sentInfos.get(PJSIPWrapper.sentInfos.size() - 1)[2].contains("<typing_state>stop</typing_state>"));
        // Text and typing go to the peer's login at its server, as the receipts do.
        String peerAddress = "sip:" + peer.login + "@sip.example";
        // The MESSAGE destination continues after the address with ';' and the INFO destination
        // with ':', so both are checked as prefixes.
        assertTrue(last(PJSIPWrapper.sentMessages)[0], last(PJSIPWrapper.sentMessages)[0].startsWith(peerAddress + ";"));
        assertTrue(last(PJSIPWrapper.sentInfos)[0], last(PJSIPWrapper.sentInfos)[0].startsWith(peerAddress + ":"));
        assertTrue(StandIns.until(() -> StandIns.visibleText(chat).contains("Hello there")));
        // "~[ID:" is five characters, so characters 5 to 10 are the id: "~[ID:ab12cd]Hello there"
        // gives "ab12cd", which the CONF and READ below echo.
        String id = body.substring(5, 11);
        // The checks label status 5 sent, 13 delivered and 15 read; CONF and then READ carrying
        // the sent id move the message from one to the next.
        assertTrue("sent (200)", StandIns.until(() -> mine(peer.login).status == 5));
        PJSIPWrapper.injectMessage(from, "text/plain", "~[CONF:" + id + "]", "m2");
        assertTrue("delivered", StandIns.until(() -> mine(peer.login).status == 13));
        PJSIPWrapper.injectMessage(from, "text/plain", "~[READ:" + id + "]", "m3");
        assertTrue("read", StandIns.until(() -> mine(peer.login).status == 15));

        // A tilde is escaped on the wire and shown as typed; blank text is not sent.
        input.setText("2~3 km");
        send.performClick();
        body = last(PJSIPWrapper.sentMessages)[2];
        // A tilde in the text is doubled on the wire, so "2~3 km" goes out as "2~~3 km", while the
        // screen keeps a single tilde.
        assertTrue(body, body.matches("~\\[ID:\\w{6}\\]2~~3 km"));
        assertTrue(StandIns.until(() -> StandIns.visibleText(chat).contains("2~3 km")));
        // The count taken before a whitespace-only send must still hold after it.
        int sentBefore = PJSIPWrapper.sentMessages.size();
        input.setText("   ");
        send.performClick();
        assertEquals("blank text not sent", sentBefore, PJSIPWrapper.sentMessages.size());
        // With the CPIM message type the text goes in a CPIM envelope.
        SettingsStore settings = VippieApplication.getSettings().getPreferenceStore();
        // Type "1" is written to the settings file, and the next send is expected to go out in the
        // CPIM envelope.
        settings.setString("settings_key_message_type", "1");
        settings.saveToFile();
        input.setText("Wrapped");
        send.performClick();
        String[] cpim = last(PJSIPWrapper.sentMessages);
        assertEquals("message/cpim", cpim[1]);
        // The envelope starts with a To header holding the peer address and ends, after the blank
        // CRLF line, with the usual id-tagged body; (?s) lets .* cross the header lines.
        assertTrue(cpim[2], cpim[2].startsWith("To: " + peerAddress) && cpim[2].matches("(?s).*\\r\\n\\r\\n~\\[ID:\\w{6}\\]Wrapped"));

        // While the conversation is open a new MESSAGE shows in it and is confirmed and read at once,
        // with no notification; once it is left, the next one is notified.
        PJSIPWrapper.injectMessage(from, "text/plain", "~[ID:def456]And again", "m4");
        assertTrue(StandIns.until(() -> StandIns.visibleText(chat).contains("And again")));
        // With the chat open, both receipts for def456 go out at once.
        assertTrue(StandIns.until(() -> sent("~[CONF:def456]") && sent("~[READ:def456]")));
        assertFalse("no notification for the open conversation", notified(nm, "And again"));
        // Pausing the screen counts as leaving the conversation, so the next message is notified.
        screen.pause();
        PJSIPWrapper.injectMessage(from, "text/plain", "~[ID:ghi789]Still there?", "m5");
        assertTrue(StandIns.until(() -> notified(nm, "Still there?")));
        // Left just after two loads (each scrolls to its last row 500 ms later): no scroll runs on the destroyed view.
        screen.resume();
        PJSIPWrapper.injectMessage(from, "text/plain", "~[ID:jkl012]First of two", "m6");
        StandIns.await(() -> StandIns.visibleText(chat).contains("First of two"));
        PJSIPWrapper.injectMessage(from, "text/plain", "~[ID:mno345]Second of two", "m7");
        StandIns.await(() -> StandIns.visibleText(chat).contains("Second of two"));
        screen.pause().stop().destroy();
        // Idling the main looper for one second, longer than the 500 ms delay, runs any scroll
        // still pending after destroy within the test.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // Contacts who are no app users, opened from the contacts tab: the text goes to the number at its server, is sent,
        // and each keeps a thread of their own under the number, which shows its own text and the contact's name.
        MessagesFragmentActivity zofia = chatFromContactsTab(tabs, "Zofia Las", "Hello Zofia");
        // The phone-book number +48 600 100 200 is reduced to the digits 48600100200 at
        // sip.example.
        assertTrue(last(PJSIPWrapper.sentMessages)[0], last(PJSIPWrapper.sentMessages)[0].startsWith("sip:48600100200@sip.example;"));
        assertTrue("sent (200)", StandIns.until(() -> mine("48600100200").status == 5));
        assertTrue(StandIns.until(() -> StandIns.visibleText(zofia).contains("Hello Zofia")));
        MessagesFragmentActivity jan = chatFromContactsTab(tabs, "Jan Las", "Hello Jan");
        assertTrue(StandIns.until(() -> StandIns.visibleText(jan).contains("Hello Jan")));
        // Each number keeps its own thread, so the second contact's screen must not show the first
        // contact's text.
        assertFalse(StandIns.visibleText(jan).contains("Hello Zofia"));
        MessageThreadsFragment messagesTab = ThreadsTest.openMessagesTab(tabs);
        // Threads are keyed by the bare number, yet each row shows the phone-book name.
        assertTrue(StandIns.until(() -> "Zofia Las".equals(ForwardTest.rowName(messagesTab, "48600100200"))
                && "Jan Las".equals(ForwardTest.rowName(messagesTab, "48600300400"))));
    }

    /**
     * Taps the contact's SMS action in the contacts tab picker, builds the chat from the activity
     * the application started, and sends the text; the caller checks where it went.
     */
    private static MessagesFragmentActivity chatFromContactsTab(Activity tabs, String name, String text) {
        unique.packagename.contacts.ContactsTabTest.rowOf(unique.packagename.contacts.ContactsTabTest.picker(tabs), name)
                .findViewById(R.id.contact_actions_sms).performClick();
        MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class,
                Shadows.shadowOf(tabs.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.edt_message_content)).setText(text);
        chat.findViewById(R.id.btn_message_send).performClick();
        return chat;
    }

    /**
     * Takes the same lock on the wrapper class as sent(); with an empty list, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String[] last(List<String[]> sent) {
        synchronized (PJSIPWrapper.class) {
            return sent.get(sent.size() - 1);
        }
    }

    /**
     * True when any posted notification has exactly this text, so it serves both to prove that a
     * notification is absent and to wait for one.
     */
    private static boolean notified(NotificationManager nm, String text) {
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the whole body, so ~[CONF:abc123] only matches a receipt with nothing else in its
     * body.
     */
    private static boolean sent(String body) {
        synchronized (PJSIPWrapper.class) {
            for (String[] m : PJSIPWrapper.sentMessages) {
                if (m[2].equals(body)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first outgoing message in the order getMessages gives, or null; each status poll
     * runs before any second send to that login, so the message found is the one just sent.
     */
    private static Message mine(String login) {
        List<Message> messages = VippieApplication.getMessageDirectory().getMessages(0, login);
        for (Message m : messages) {
            if (m.isOutgoing()) {
                return m;
            }
        }
        return null;
    }
}
