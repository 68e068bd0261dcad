package unique.packagename.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unique.packagename.sip.SipTests.eventually;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * Over one registration: the stored SMS are fetched with a MESSAGE, an MWI becomes the
 * voicemail notification, the own presence list is subscribed and the own status published.
 */
@RunWith(RobolectricTestRunner.class)
public class SipRegisteredServicesTest {

    @Test
    public void registrationFetchesSmsShowsVoicemailAndKeepsTheOwnPresence() throws Exception {
        WebApiServer.Account friend = StandIns.start().addAccount("48600999888");
        WebApiServer.Account me = SipTests.registered("48501234567");

        // The fetch command goes to the account's server as a MESSAGE.
        assertTrue("sms fetch", eventually(() -> sentMessage("SIPLINK_COMMAND : Get SMS messages") != null));
        String to = sentMessage("SIPLINK_COMMAND : Get SMS messages")[0];
        assertTrue(to, to.startsWith("sip:sip.example"));

        // No new voice message, no notice; three new ones, a notice with that count.
        PJSIPWrapper.injectMwi("Messages-Waiting: no\r\nVoice-Message: 0/4 (0/0)\r\n");
        ShadowLooper.idleMainLooper();
        assertNull(voicemailNotification());
        PJSIPWrapper.injectMwi("Messages-Waiting: yes\r\nVoice-Message: 3/1 (0/0)\r\n");
        assertTrue("voicemail notice", eventually(() -> voicemailNotification() != null));
        assertEquals("Voicemail notification text 3",
                String.valueOf(voicemailNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Then none wait any more: the voicemail listeners hear of that change too.
        java.util.concurrent.atomic.AtomicInteger changes = new java.util.concurrent.atomic.AtomicInteger();
        VippieApplication.getSipManager().getVoicemailSubscription().addListener(new com.jalvatra.sip.VoicemailStateListener() {
            @Override public void onSubscribed() { }
            @Override public void onUnsubscribed() { }
            @Override public void onVoicemailChanged() { changes.incrementAndGet(); }
        });
        PJSIPWrapper.injectMwi("Messages-Waiting: no\r\nVoice-Message: 0/4 (0/0)\r\n");
        assertTrue("waiting cleared", eventually(() -> changes.get() == 1));

        // The own list is subscribed, the own status published with its avatar time and text.
        assertTrue("presence list", eventually(() -> PJSIPWrapper.presenceList != null));
        assertTrue(PJSIPWrapper.presenceList.startsWith("sip:" + me.login + "@sip.example"));
        assertTrue("own presence", eventually(() -> published("<alc>") != null));
        assertTrue(published("<alc>").contains("</alc><text>"));
        // A phone book number turns out to be an app user: the list is renewed, ended under the own address first.
        StandIns.deviceContact("Friend", "+48 600 999 888");
        VippieApplication.getSipManager().getContactsSync().onAccountChanged();
        assertTrue("matched", eventually(() -> friend.login.equals(
                VippieApplication.getSipManager().getContactsSync().getVippieNumber("48600999888"))));
        assertTrue("renewed", eventually(() -> PJSIPWrapper.presenceListsEnded > 0 && PJSIPWrapper.presenceList != null));
    }

    private static String[] sentMessage(String body) {
        synchronized (PJSIPWrapper.class) {
            for (String[] message : PJSIPWrapper.sentMessages) {
                if (message[2].startsWith(body)) {
                    return message;
                }
            }
        }
        return null;
    }

    /** The first own presence published whose text starts so, or with "status:" before it. */
    private static String published(String start) {
        synchronized (PJSIPWrapper.class) {
            for (String presence : PJSIPWrapper.publishedPresences) {
                if (presence.startsWith(start) || presence.contains(":" + start)) {
                    return presence;
                }
            }
        }
        return null;
    }

    private static Notification voicemailNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(nm).getNotification(3);
    }
}
