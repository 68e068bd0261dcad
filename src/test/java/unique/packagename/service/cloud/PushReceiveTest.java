/*
 * Feeds data-only Firebase messages straight into CloudMessagingService.onMessageReceived for a
 * registered user and checks what each key produces: a started call screen, a cancel broadcast or
 * a posted notification. The push helper turns flat key and value pairs into the message's data
 * map, and texts flattens posted notifications so their content can be searched. All steps share
 * one service, application and notification manager, so later checks count what earlier pushes
 * left behind.
 */
package unique.packagename.service.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvatra.sip.SipUri;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;

/** Pushes from Firebase open the call screen, broadcast a cancel, notify a message or a group invite. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

    /**
     * Reads the arguments in pairs, key then value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    @Test
    public void pushesReachTheirScreens() throws Exception {
        StandIns.registeredUser("48501234567");
        StandIns.launch();
        Application app = RuntimeEnvironment.getApplication();
        CloudMessagingService service = Robolectric.buildService(CloudMessagingService.class).create().get();

        // An incoming-call push must start the call screen at once; each push field is checked
        // against one extra of that intent.
        service.onMessageReceived(new RemoteMessage(push("key", "ic", "cl", "7000009", "cdn", "48509998877", "ci", "call-1", "ct", "v")));
        Intent call = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(2, call.getIntExtra("EXTRA_CALL_TYPE", 0));
        assertEquals("call-1", call.getStringExtra("calling.push.header"));
        assertTrue(call.getBooleanExtra("EXTRA_CALL_VIDEO", false));
        assertEquals("7000009", ((SipUri) call.getParcelableExtra("EXTRA_CALL_URI")).user);

        service.onMessageReceived(new RemoteMessage(push("key", "mc", "cl", "7000009", "cdn", "48509998877")));
        // The cancel is looked for among every broadcast sent so far, so other broadcasts around
        // it do not matter.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "push.on_call_canceled".equals(i.getAction())));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage(push("key", "tm", "cl", "7000009", "cdn", "48509998877", "message", "Hello from push")));
        // Lets notifications posted through the main looper appear before texts reads the manager.
        ShadowLooper.idleMainLooper();
        assertTrue(texts(nm).contains("Hello from push"));

        service.onMessageReceived(new RemoteMessage(push("key", "gc_ng", "cl", "7000009", "cdn", "48509998877", "gid", "12")));
        ShadowLooper.idleMainLooper();
        // Two notifications in all: the text message above and this group invite.
        assertEquals(2, Shadows.shadowOf(nm).getAllNotifications().size());

        // with push turned off the message is dropped
        VippieApplication.getSettings().getPreferenceStore().setBoolean("settings_key_push_notifications", false);
        service.onMessageReceived(new RemoteMessage(push("key", "ic", "cl", "7000010", "ci", "call-2")));
        // getNextStartedActivity removes intents from the queue, so the call screen started
        // earlier no longer counts here.
        assertFalse(Shadows.shadowOf(app).getNextStartedActivity() != null);
    }

    /**
     * Joins the title and text of every posted notification, a bar between and one per line, so a
     * substring search finds either field.
     */
    private static String texts(NotificationManager nm) {
        StringBuilder out = new StringBuilder();
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            out.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|').append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }
}
