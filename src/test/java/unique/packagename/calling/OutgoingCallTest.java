/*
 * Runs three outgoing calls from one home screen through the real call screen. Each call starts
 * with CallActivity.startCall, and its intent is then turned into a live screen. The test waits on
 * the SIP side for the call, then inspects the INVITE SDP that PJSIPWrapper records per call id
 * and the peer connection's descriptions. The codec preferences are committed before the first
 * dial because the audio offer is built from them. The call log provider is read after the first
 * hang-up, and the phone-book contact must exist before the transfer picker is opened.
 */
package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRendererGui;
import unique.packagename.callslog.CallsLogImplProvider;

/** An outgoing audio call, then a video call, from a number, over the PJSIP and WebRTC stand-ins; the video call is transferred. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    /** Started as the call log, contacts and dialer start it. */
    static CallActivity dial(Activity from, SipUri uri, boolean video) throws Exception {
        // startCall only asks the from activity to start the call screen. getNextStartedActivity
        // then takes that intent off the activity's queue, so each dial builds its screen from the
        // intent its own startCall produced.
        CallActivity.startCall(from, uri, video);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives create, start and resume, so the screen places the call exactly as it does
        // when a user opens it.
        return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    }

    @Test
    public void callRingsConnectsAndHangsUpIntoTheCallLog() throws Exception {
        // The returned activity is only used as the launcher that each dial starts the call screen
        // from.
        Activity home = CallScreens.registeredWithSip("48501234567");
        Application app = RuntimeEnvironment.getApplication();
        // The user's codec order: PCMA first, then OPUS; G729 switched off.
        app.getSharedPreferences("codec_pref_default", Context.MODE_PRIVATE).edit()
                .putInt("PCMA", 1).putInt("OPUS", 2).putInt("G729", -3).commit();

        final CallActivity screen = dial(home, SipUri.create("int48600100200", "", "48600100200", ""), false);
        // callConnected is the screen's own flag, while getCallState asks the SIP layer about the
        // same call id. Waiting for both keeps later SDP reads from racing the call set-up, and 5
        // is simply the state value expected here.
        CallScreens.waitFor(() -> screen.callConnected && screen.callClient.getCallState(screen.peerManager.getCallId()) == 5);

        // inviteSdp is keyed by call id, so this lookup reads the offer of this screen's call and
        // not one from a later dial.
        String invite = PJSIPWrapper.inviteSdp.get(screen.peerManager.getCallId());
        assertNotNull(invite);
        assertTrue(PJSIPWrapper.lastCallUri, PJSIPWrapper.lastCallUri.startsWith("sip:int48600100200@"));
        // 8 is PCMA's static RTP payload type, so a payload list opening with "8 111 " shows the
        // saved order putting PCMA first. G729, saved as -3, must not be offered at all.
        assertTrue(invite, invite.contains("m=audio ") && invite.contains(" UDP/TLS/RTP/SAVPF 8 111 "));
        assertFalse(invite, invite.contains("G729"));
        assertFalse(invite, invite.contains("m=video"));
        // An audio call shows the audio background.
        assertNotNull(screen.findViewById(R.id.glview_call).getBackground());
        // An ANSWER as the remote description means this side sent the offer and the far end's
        // answer was applied.
        SessionDescription remote = screen.peerManager.peerConnection.getRemoteDescription();
        assertEquals(SessionDescription.Type.ANSWER, remote.type);

        screen.findViewById(R.id.active_main_call_end).performClick();
        CallScreens.waitFor(() -> screen.isFinishing());
        Cursor log = app.getContentResolver().query(CallsLogImplProvider.callLogUri, null, null, null, null);
        // moveToLast takes the newest row, on the assumption that the provider returns rows in
        // insertion order.
        assertTrue(log.moveToLast());
        assertEquals("int48600100200", log.getString(log.getColumnIndex("number")));
        // Type 1 is the value CallLogTest also passes to logCall for outgoing calls.
        assertEquals(1, log.getInt(log.getColumnIndex("type")));
        log.close();

        // A video call (to a number outside the app: internal calls are audio only) offers video
        // too, and the far end's answer brings its video.
        final CallActivity video = dial(home, SipUri.create("48600100300", "", "48600100300", ""), true);
        CallScreens.waitFor(() -> video.callConnected);
        // This is the same per-call-id lookup as for the audio call, so the m=video line belongs
        // to this video call's offer.
        assertTrue(PJSIPWrapper.inviteSdp.get(video.peerManager.getCallId()).contains("m=video "));
        assertTrue(video.peerManager.peerConnection.hasVideoTrack());
        assertTrue(video.peerManager.peerConnection.getRemoteDescription().description.contains("m=video 5"));

        // Transfer: the call is held, then referred to a number picked from the phone book (a
        // phone number: normalised, "int" prefix), and it ends.
        unique.packagename.StandIns.deviceContact("John Smith", "+44 20 7946 0123");
        // pick opens the transfer option and chooses the phone-book entry by its shown name.
        InCallControlsTest.pick(video, R.id.calling_more_transfer, "John Smith");
        CallScreens.waitFor(() -> PJSIPWrapper.lastTransferTarget != null && video.isFinishing());
        // The spaced "+" number comes back as its bare digits behind an "int" prefix, so the
        // target starts with that normalised user part.
        assertTrue(PJSIPWrapper.lastTransferTarget, PJSIPWrapper.lastTransferTarget.startsWith("sip:int442079460123@sip.example"));

        // A second video call shows its own camera preview.
        final CallActivity again = dial(home, SipUri.create("48600100310", "", "48600100310", ""), true);
        CallScreens.waitFor(() -> again.callConnected);
        // A frame count above zero shows that camera frames reached this screen's local renderer,
        // even after an earlier video call ended.
        assertTrue(((VideoRendererGui.YuvImageRenderer) again.localRenderer).framesRendered > 0);
    }
}
