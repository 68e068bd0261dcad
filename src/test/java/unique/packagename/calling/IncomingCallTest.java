package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.webrtc.SessionDescriptionParser;
import unique.packagename.callslog.CallsLogImplProvider;

/** The stand-in's incoming call opens the call screen; answered, rejected and missed calls; a network restore. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /** The far end's offer: audio, and video when asked. */
    static String offer(long origin, boolean video) {
        // The origin becomes the session id in the o= line, so each call's offer differs (1001 to
        // 1004 in the test). Lines end in CRLF as SDP requires, and the video section follows the
        // audio one with its own port, candidate and mid.
        String sdp = "v=0\r\no=- " + origin + " 1 IN IP4 127.0.0.9\r\ns=-\r\nc=IN IP4 127.0.0.9\r\nt=0 0\r\n"
                + "m=audio 40000 UDP/TLS/RTP/SAVPF 111 0\r\nc=IN IP4 127.0.0.9\r\n"
                + "a=candidate:1 1 udp 2122260223 127.0.0.9 40000 typ host generation 0\r\n"
                + "a=ice-ufrag:far1\r\na=ice-pwd:farpassword\r\na=fingerprint:sha-256 AA:BB\r\na=setup:actpass\r\n"
                + "a=mid:audio\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:111 opus/48000/2\r\na=rtpmap:0 PCMU/8000\r\n";
        if (video) {
            sdp += "m=video 40002 UDP/TLS/RTP/SAVPF 100\r\nc=IN IP4 127.0.0.9\r\n"
                    + "a=candidate:1 1 udp 2122260223 127.0.0.9 40002 typ host generation 0\r\n"
                    + "a=ice-ufrag:far1\r\na=ice-pwd:farpassword\r\na=fingerprint:sha-256 AA:BB\r\na=setup:actpass\r\n"
                    + "a=mid:video\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:100 VP8/90000\r\n";
        }
        return sdp;
    }

    /** The INVITE from the SIP server: the app opens the call screen for it. */
    static CallActivity ring(int[] id, String from, boolean video, long origin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        id[0] = PJSIPWrapper.injectIncomingCall(from, video, offer(origin, video));
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        final CallActivity screen = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        // The screen is ready once the offer has been applied as the peer connection's remote
        // description.
        CallScreens.waitFor(() -> screen.peerManager != null && screen.peerManager.peerConnection != null
                && screen.peerManager.peerConnection.getRemoteDescription() != null);
        return screen;
    }

    static Cursor lastLogEntry() {
        Cursor log = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CallsLogImplProvider.callLogUri, null, null, null, null);
        // Fails the test on an empty log; the cursor is left open on the newest row for the caller
        // to read.
        assertTrue(log.moveToLast());
        return log;
    }

    @Test
    public void answerRejectAndMissedCalls() throws Exception {
        CallScreens.registeredWithSip("48501234567");
        int[] id = new int[1];

        // Answered with video: the answer SDP is handed to PJSIP, the call confirms and connects.
        final CallActivity answered = ring(id, "\"Anna\" <sip:int48600100400@sip.example>", true, 1001);
        answered.findViewById(R.id.active_main_accept_video).performClick();
        CallScreens.waitFor(() -> answered.callConnected && PJSIPWrapper.answersReady.contains(id[0])
                && answered.callClient.getCallState(id[0]) == 5);
        // The answer must carry a video section, because the offer had one and video was accepted.
        assertTrue(answered.peerManager.peerConnection.getLocalDescription().description.contains("m=video 5"));
        // Connected: hold and video are enabled, and the video view shows the picture, not the audio background.
        assertTrue(answered.findViewById(R.id.active_call_toggle_hold).isEnabled());
        assertTrue(answered.findViewById(R.id.active_call_toggle_video).isEnabled());
        CallScreens.assertVideoShown(answered);
        // and again after a hold (which shows the audio background) and resume.
        answered.findViewById(R.id.active_call_toggle_hold).performClick();
        // A held call shows the audio background on the video view; resuming removes it, and the
        // video checks must pass again.
        CallScreens.waitFor(() -> answered.callClient.isHeld(id[0]) && answered.findViewById(R.id.glview_call).getBackground() != null);
        answered.findViewById(R.id.active_call_toggle_hold).performClick();
        CallScreens.waitFor(() -> !answered.callClient.isHeld(id[0]) && answered.findViewById(R.id.glview_call).getBackground() == null);
        CallScreens.assertVideoShown(answered);
        // The ongoing call's notification brings the call screen back
        NotificationManager calls = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted from the call's threads, so the test waits for it; its
        // content intent must carry the launch-from-notification flag.
        CallScreens.waitFor(() -> Shadows.shadowOf(calls).getNotification(6) != null);
        assertTrue(Shadows.shadowOf(Shadows.shadowOf(calls).getNotification(6).contentIntent).getSavedIntent()
                .getBooleanExtra("calling.launch.from.notification", false));
        PJSIPWrapper.injectRemoteHangup(id[0]);
        CallScreens.waitFor(() -> answered.isFinishing());
        Cursor log = lastLogEntry();
        // The log stores the user part of the caller's SIP URI; the answered call has type 0,
        // while the rejected and missed calls below have 2.
        assertEquals("int48600100400", log.getString(log.getColumnIndex("number")));
        assertEquals(0, log.getInt(log.getColumnIndex("type")));

        // Rejected: the end button declines it, and it is logged as not answered.
        final CallActivity rejected = ring(id, "\"Ben\" <sip:int48600100500@sip.example>", false, 1002);
        rejected.findViewById(R.id.active_main_call_end).performClick();
        CallScreens.waitFor(() -> rejected.isFinishing());
        // The column index comes from the earlier cursor, which fits because both cursors come
        // from the same query over all columns.
        assertEquals(2, lastLogEntry().getInt(log.getColumnIndex("type")));

        // Missed: the caller gives up before it is answered; the missed-call notification shows.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so that the later notification check sees only what the missed call posts.
        nm.cancelAll();
        final CallActivity missed = ring(id, "\"Cleo\" <sip:int48600100600@sip.example>", false, 1003);
        // The far end hangs up before any button is pressed, which makes this call a missed one.
        PJSIPWrapper.injectRemoteHangup(id[0]);
        CallScreens.waitFor(() -> missed.isFinishing());
        log = lastLogEntry();
        assertEquals("int48600100600", log.getString(log.getColumnIndex("number")));
        assertEquals(2, log.getInt(log.getColumnIndex("type")));
        assertTrue(Shadows.shadowOf(nm).getNotification(4) != null);

        // The network drops and comes back during an answered call: the media is offered again
        // with new ICE credentials, and the offer goes out in the re-INVITE. A broadcast with
        // the same network and address offers nothing (else this were "r2").
        final CallActivity restored = ring(id, "\"Dora\" <sip:int48600100700@sip.example>", false, 1004);
        restored.findViewById(R.id.active_main_accept_call).performClick();
        CallScreens.waitFor(() -> restored.callConnected && restored.callClient.getCallState(id[0]) == 5);
        ConnectivityManager cm = (ConnectivityManager) restored.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Same network, none, same network: the first broadcast changes nothing, and the drop and
        // return cause one new offer, marked r1audio.
        for (NetworkInfo state : new NetworkInfo[] {network, null, network}) {
            Shadows.shadowOf(cm).setActiveNetworkInfo(state);
            restored.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
        }
        // localSdp is private on the call client and read by reflection; the wait ends once it
        // holds the modified offer with r1audio.
        CallScreens.waitFor(() -> PushCallTest.field(restored.callClient, "localSdp") instanceof SessionDescriptionParser
                && ((SessionDescriptionParser) PushCallTest.field(restored.callClient, "localSdp")).getModifiedSdp().contains("r1audio"));
        String reoffer = restored.peerManager.peerConnection.getLocalDescription().description;
        // New ICE credentials and only r1: a redundant second offer would have produced r2audio.
        assertTrue(reoffer, reoffer.contains("a=ice-ufrag:") && reoffer.contains("r1audio") && !reoffer.contains("r2audio"));
        // The call outlives the re-registration and the re-INVITE carries the new offer.
        CallScreens.waitFor(() -> PJSIPWrapper.reInviteSdp.get(id[0]) != null);
        assertTrue(PJSIPWrapper.reInviteSdp.get(id[0]).contains("r1audio"));
        // The state is still 5, so the call survived the re-registration.
        assertEquals(5, restored.callClient.getCallState(id[0]));
        // A drop reported as a disconnected network, then the same network and address: offered again.
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        for (NetworkInfo state : new NetworkInfo[] {disconnected, network}) {
            Shadows.shadowOf(cm).setActiveNetworkInfo(state);
            restored.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
        }
        CallScreens.waitFor(() -> PJSIPWrapper.reInviteSdp.get(id[0]).contains("r2audio"));
        assertEquals(5, restored.callClient.getCallState(id[0]));
    }
}
