package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.jalvatra.messages.Message;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * Chat jobs 1-3 and 8: a MESSAGE arrives (stored, notified, confirmed), the notification opens the
 * conversation (read receipt), text goes out tagged, 200/CONF/READ mark it sent, delivered, read.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void receiveOpenSendAndReceipts() throws Exception {
        WebApiServer server = StandIns.start();
        StandIns.registeredUser("48501234567");
        WebApiServer.Account peer = server.addAccount("48509876543");
        Activity tabs = StandIns.launch();
        StandIns.sipService();
        assertTrue(StandIns.until(() -> VippieApplication.getSipManager().isRegistered()));
        String from = "\"" + peer.number + "\" <sip:" + peer.login + "@sip.example>";

        PJSIPWrapper.injectMessage(from, "text/plain", "~[ID:abc123]Hi there", "m1");
        assertTrue(StandIns.until(() -> sent("~[CONF:abc123]")));
        NotificationManager nm = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hi there", note.extras.getString(Notification.EXTRA_TEXT));

        Intent open = Shadows.shadowOf(note.contentIntent).getSavedIntent();
        MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, open).setup().get();
        assertTrue(StandIns.until(() -> StandIns.visibleText(chat).contains("Hi there")));
        assertTrue(StandIns.visibleText(chat).contains(peer.number));
        assertTrue(StandIns.until(() -> sent("~[READ:abc123]")));

        View send = chat.findViewById(R.id.btn_message_send);
        assertFalse("empty input: no send button", send.getVisibility() == View.VISIBLE);
        EditText input = chat.findViewById(R.id.edt_message_content);
        input.setText("Hello there");
        assertTrue(PJSIPWrapper.sentInfos.get(PJSIPWrapper.sentInfos.size() - 1)[2].contains("<typing_state>start</typing_state>"));
        send.performClick();
        String body = PJSIPWrapper.sentMessages.get(PJSIPWrapper.sentMessages.size() - 1)[2];
        assertTrue(body, body.matches("~\\[ID:\\w{6}\\]Hello there"));
        assertTrue(PJSIPWrapper.sentInfos.get(PJSIPWrapper.sentInfos.size() - 1)[2].contains("<typing_state>stop</typing_state>"));
        assertTrue(StandIns.until(() -> StandIns.visibleText(chat).contains("Hello there")));
        String id = body.substring(5, 11);
        assertTrue("sent (200)", StandIns.until(() -> mine(peer.login).status == 5));
        PJSIPWrapper.injectMessage(from, "text/plain", "~[CONF:" + id + "]", "m2");
        assertTrue("delivered", StandIns.until(() -> mine(peer.login).status == 13));
        PJSIPWrapper.injectMessage(from, "text/plain", "~[READ:" + id + "]", "m3");
        assertTrue("read", StandIns.until(() -> mine(peer.login).status == 15));

        // While the conversation is open a new MESSAGE shows in it and is confirmed and read at once.
        PJSIPWrapper.injectMessage(from, "text/plain", "~[ID:def456]And again", "m4");
        assertTrue(StandIns.until(() -> StandIns.visibleText(chat).contains("And again")));
        assertTrue(StandIns.until(() -> sent("~[CONF:def456]") && sent("~[READ:def456]")));
    }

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

    private static Message mine(String login) {
        List<Message> messages = VippieApplication.getMessageDirectory().getMessages(0, login);
        for (Message m : messages) {
            if (m.isInbound()) {
                return m;
            }
        }
        return null;
    }
}
