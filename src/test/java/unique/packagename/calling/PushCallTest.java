/*
 * Feeds push data messages straight into CloudMessagingService.onMessageReceived and builds the
 * CallActivity that the push starts. An "ic" message carries the call id, caller and display name
 * and opens a ringing screen, while an "mc" message with the same id closes it. Until it is
 * accepted, the pushed call waits in the call manager's callsById map under the key -1. The test
 * reaches that entry by reflection, both to see its timeout timer cleared and to run the timer's
 * task by hand.
 */
package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import unique.packagename.VippieApplication;
import unique.packagename.sip.ParkingSipCall;
import unique.packagename.service.cloud.CloudMessagingService;

/** A call push opens the call screen; accepting dials the parking number with the push header; a decline before accept and a cancel push close it; 30 s unanswered hang it up. */
@RunWith(RobolectricTestRunner.class)
public class PushCallTest {

    /**
     * Arguments alternate key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException when reading the value after the last key.
     */
    static void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        // A fresh service is created for every message, so no state carries over between pushes
        // through the service object itself.
        Robolectric.buildService(CloudMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    static CallActivity pushedCall(String callId, String caller) throws Exception {
        // substring(3) drops the first three characters, so an "int"-prefixed caller yields the
        // bare digits as the display name.
        push("key", "ic", "ci", callId, "cl", caller, "cdn", caller.substring(3), "ct", "a");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of passing it.
        assertEquals(2, intent.getIntExtra("EXTRA_CALL_TYPE", -1));
        final CallActivity screen = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        // The screen counts as ready once a local SDP exists, which happens before the user
        // accepts.
        CallScreens.waitFor(() -> screen.peerManager != null && screen.peerManager.peerConnection != null
                && screen.peerManager.peerConnection.getLocalDescription() != null);
        return screen;
    }

    @Test
    public void acceptedPushCallDialsParkingAndCancelReleases() throws Exception {
        CallScreens.registeredWithSip("48501234567");
        VippieApplication.getSettings().getPreferenceStore().setBoolean("settings_key_push_notifications", true);

        final CallActivity accepted = pushedCall("push-77", "int48600100700");
        // Taken before the accept click, while the pushed call is still filed under -1.
        final ParkingSipCall acceptedCall = parked(accepted);
        accepted.findViewById(R.id.active_main_accept_call).performClick();
        CallScreens.waitFor(() -> accepted.callConnected && PJSIPWrapper.lastCallHeader != null);
        // accepting stops the 30 s hang-up
        assertNull(field(acceptedCall, "timeoutTimer"));
        // Accepting dials the parking number, and the SIP call carries the push call id as its
        // header value.
        assertTrue(PJSIPWrapper.lastCallUri, PJSIPWrapper.lastCallUri.startsWith("sip:9999@sip.example"));
        assertEquals("push-77", PJSIPWrapper.lastCallHeader);
        final int id = accepted.peerManager.getCallId();
        CallScreens.waitFor(() -> accepted.callClient.getCallState(id) == 5);
        // The far end ends the call, and the screen then finishes and writes the log row.
        PJSIPWrapper.injectRemoteHangup(id);
        CallScreens.waitFor(() -> accepted.isFinishing());
        // A push call is an incoming one in the call log.
        Cursor log = IncomingCallTest.lastLogEntry();
        // Type 0 is the incoming type; the outgoing calls in OutgoingCallTest log 1.
        assertEquals(0, log.getInt(log.getColumnIndex("type")));

        // Declined before it is accepted (no SIP call yet): the call screen closes.
        final CallActivity declined = pushedCall("push-77b", "int48600100790");
        declined.findViewById(R.id.active_main_call_end).performClick();
        CallScreens.waitFor(() -> declined.isFinishing());

        // The caller gives up: the cancel push releases the ringing call screen.
        final CallActivity canceled = pushedCall("push-78", "int48600100800");
        // The cancel message only needs its key and the same call id "ci" as the ringing push.
        push("key", "mc", "ci", "push-78");
        CallScreens.waitFor(() -> canceled.isFinishing());

        // Nobody answers: 30 s on, the call's timer hangs it up, a missed call with its notification.
        // (The timer is a java.util.Timer, on the real clock: its task is run here rather than waited for.)
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means the check for notification 4 later can only pass because of this
        // unanswered call.
        nm.cancelAll();
        final CallActivity unanswered = pushedCall("push-79", "int48600100810");
        ParkingSipCall parked = parked(unanswered);
        // java.util.Timer keeps its tasks in a TaskQueue whose array is a heap starting at index
        // 1, so element 1 is the earliest scheduled task, here the sole hang-up.
        TimerTask timeout = ((TimerTask[]) field(field(field(parked, "timeoutTimer"), "queue"), "queue"))[1];
        // The time between the call's startTime and the task's scheduled run must be 30000 ms,
        // within 1000 ms either way.
        assertEquals(30000, timeout.scheduledExecutionTime() - (Long) field(parked, "startTime"), 1000);
        // Running the task on a thread of our own and joining it does the hang-up now instead of
        // waiting 30 s of real time.
        Thread timer = new Thread(timeout);
        timer.start();
        timer.join();
        assertEquals(6, parked.getState());
        CallScreens.waitFor(() -> unanswered.isFinishing());
        log = IncomingCallTest.lastLogEntry();
        assertEquals("int48600100810", log.getString(log.getColumnIndex("number")));
        // Type 2 is the same value CallLogTest filters on for the missed call.
        assertEquals(2, log.getInt(log.getColumnIndex("type")));
        assertTrue(Shadows.shadowOf(nm).getNotification(4) != null);
    }

    /** The push call on the screen, before it is accepted (no call id yet). */
    static ParkingSipCall parked(CallActivity screen) throws Exception {
        // The call manager is reached through two private fields, and its callsById map yields the
        // call not yet given an id under -1.
        return (ParkingSipCall) ((Map<?, ?>) field(field(screen.callClient, "callManager"), "callsById")).get(-1);
    }

    /** A private field of the object or of its class's ancestors. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared by that exact class, so the loop climbs
        // superclasses until one declares the name or Object's parent (null) is passed.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                // Needed so that private fields can be read.
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the parent class
            }
        }
        // Reached only when no class in the chain declares a field of that name.
        throw new NoSuchFieldException(name);
    }
}
