package unique.packagename.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import com.jalvatra.messages.Message;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.service.SipService;
import unique.packagename.stub.webapi.WebApiServer;

/** Chat jobs 1-3: receive text (notified, confirmed), open it from the notification, send text with its receipts. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void sendAndReceiveText() throws Exception {
        WebApiServer server = StandIns.start();
        StandIns.registeredUser("48501234567");
        WebApiServer.Account peer = server.addAccount("48509876543");
        Activity tabs = StandIns.launch();
        StandIns.sipService();
        assertTrue(StandIns.until(() -> VippieApplication.getSipManager().isRegistered()));

        PJSIPWrapper.injectMessage("\"" + peer.number + "\" <sip:" + peer.login + "@sip.example>", "text/plain", "~[ID:abc123]Hi there", "m1");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        for (String[] m : PJSIPWrapper.sentMessages) System.out.println("SENT " + Arrays.toString(m));
        NotificationManager nm = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) System.out.println("NOTIF " + n.extras);
        Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        System.out.println("OPEN " + open.getExtras());
        MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, open).setup().get();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        System.out.println(StandIns.visibleText(chat));
        for (String[] m : PJSIPWrapper.sentMessages) System.out.println("SENT " + Arrays.toString(m));

        EditText input = chat.findViewById(R.id.edt_message_content);
        input.setText("Hello there");
        chat.findViewById(R.id.btn_message_send).performClick();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        for (String[] m : PJSIPWrapper.sentMessages) System.out.println("SENT " + Arrays.toString(m));
        for (Message m : VippieApplication.getMessageDirectory().getMessages(0, peer.login)) System.out.println("STORED " + m + " st=" + m.status + " conf=" + m.confirmationId);
        String[] last = PJSIPWrapper.sentMessages.get(PJSIPWrapper.sentMessages.size() - 2);
        String id = last[2].substring(5, 11);
        PJSIPWrapper.injectMessage("\"" + peer.number + "\" <sip:" + peer.login + "@sip.example>", "text/plain", "~[CONF:" + id + "]", "m2");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        for (Message m : VippieApplication.getMessageDirectory().getMessages(0, peer.login)) System.out.println("STORED " + m + " st=" + m.status + " conf=" + m.confirmationId);
        PJSIPWrapper.injectMessage("\"" + peer.number + "\" <sip:" + peer.login + "@sip.example>", "text/plain", "~[READ:" + id + "]", "m3");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        for (Message m : VippieApplication.getMessageDirectory().getMessages(0, peer.login)) System.out.println("STORED " + m + " st=" + m.status + " conf=" + m.confirmationId);
        PJSIPWrapper.injectMessage("\"" + peer.number + "\" <sip:" + peer.login + "@sip.example>", "text/plain", "~[ID:def456]And again", "m4");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        System.out.println(StandIns.visibleText(chat));
        for (String[] m : PJSIPWrapper.sentMessages) System.out.println("SENT " + Arrays.toString(m));
    }
}
