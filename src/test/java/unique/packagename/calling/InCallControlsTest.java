/*
 * Drives one outgoing call through every in-call control in a single test, because each step
 * depends on the call state the previous one left. The order is connect, HUD, mic, speaker,
 * dialpad tones, hold, video and a GSM call. Then come chat, a second call picked from the phone
 * book, a swap, and a merge into a group whose chat opens on hang-up. pick is the shared way to
 * open the contact picker over the call and tap a contact.
 */
package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.webrtc.PeerConnection;
import unique.packagename.StandIns;
import unique.packagename.contacts.ContactPicker;
import unique.packagename.contacts.PickModesTest;

/** The in-call buttons, a second call and the conference, the HUD stats and a GSM call during a call. */
@RunWith(RobolectricTestRunner.class)
public class InCallControlsTest {

    @Test
    public void controlsHudAndGsmDuringACall() throws Exception {
        Activity home = CallScreens.registeredWithSip("48501234567");
        final CallActivity call = OutgoingCallTest.dial(home, SipUri.create("48600100900", "", "48600100900", ""), false);
        CallScreens.waitFor(() -> call.callConnected);
        // The first call's id and peer connection are kept to tell it apart once a second call
        // exists and peerManager switches to it.
        final int id = call.peerManager.getCallId();
        final PeerConnection pc = call.peerManager.peerConnection;
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);

        // HUD: the engine's stats become the connection lines and the quality icon (RTT 60 ms: best).
        CallScreens.waitFor(() -> call.hudFragment.qualityLevel == 5);
        assertTrue(call.hudFragment.connectionStatView.getText().toString().contains("Rtt=60"));

        // Mute and speaker.
        call.findViewById(R.id.active_call_toggle_mic).performClick();
        assertTrue(audio.isMicrophoneMute());
        call.findViewById(R.id.active_call_toggle_mic).performClick();
        assertFalse(audio.isMicrophoneMute());
        // The speaker's starting state is read, not assumed, so only the toggle itself is checked.
        boolean speaker = audio.isSpeakerphoneOn();
        call.findViewById(R.id.active_call_toggle_speaker).performClick();
        assertEquals(!speaker, audio.isSpeakerphoneOn());

        // DTMF from the in-call dialpad, which starts hidden.
        assertEquals(View.GONE, call.findViewById(R.id.calling_dialpad).getVisibility());
        call.findViewById(R.id.active_call_dialpad).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.calling_dialpad).getVisibility());
        call.findViewById(R.id.dialpad_btn_5).performClick();
        // Tones go out off the main thread, hence the wait; exactly "5" means a single tone was
        // sent.
        CallScreens.waitFor(() -> pc.sentDtmf.toString().equals("5"));

        // Hold and resume: a hold offer, then the SIP hold. Hold and video are enabled once connected.
        assertTrue(call.findViewById(R.id.active_call_toggle_hold).isEnabled());
        assertTrue(call.findViewById(R.id.active_call_toggle_video).isEnabled());
        call.findViewById(R.id.active_call_toggle_hold).performClick();
        CallScreens.waitFor(() -> call.callClient.isHeld(id));
        call.findViewById(R.id.active_call_toggle_hold).performClick();
        CallScreens.waitFor(() -> !call.callClient.isHeld(id));

        // Video on: the far end is told by SIP INFO.
        call.findViewById(R.id.active_call_toggle_video).performClick();
        CallScreens.waitFor(() -> !PJSIPWrapper.sentInfos.isEmpty());
        assertTrue(PJSIPWrapper.sentInfos.get(0)[2].contains("\"isMediaStreamTrackEnable\":true"));
        // the audio call is re-offered with the camera's video
        CallScreens.waitFor(() -> pc.getLocalDescription().description.contains("m=video"));
        call.findViewById(R.id.video_change_camera).performClick();

        // A GSM call holds the app call and takes the audio; back to idle releases both. One that only
        // rings takes nothing.
        TelephonyManager phone = (TelephonyManager) call.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing alone leaves the audio route enabled; off-hook holds the call and releases
        // audio, and idle undoes both.
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        call.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(call.audioRouter.enabled);
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        call.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        CallScreens.waitFor(() -> call.callClient.isHeld(id) && !call.audioRouter.enabled);
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        call.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        CallScreens.waitFor(() -> !call.callClient.isHeld(id) && call.audioRouter.enabled);

        // Chat with the caller opens over the call.
        call.findViewById(R.id.active_call_chat).performClick();
        CallScreens.waitFor(() -> call.getSupportFragmentManager().findFragmentByTag("calling.extraContentFragment") != null);
        // Pops the chat so the call screen is back before the picker opens under the same fragment
        // tag.
        call.getSupportFragmentManager().popBackStackImmediate();

        // A second call to a number picked from the phone book, as stored there: the first call is
        // held while it is dialled, and it shows in the second-call panel.
        StandIns.deviceContact("Ewa Nowak", "+48 600 100 960");
        pick(call, R.id.calling_more_add_call, "Ewa Nowak");
        // The new call counts only once peerManager follows its id, the first call is held, the id
        // is among the client's calls and its state reaches 5.
        CallScreens.waitFor(() -> call.peerManager.getCallId() != id && call.callClient.isHeld(id)
                && call.callClient.getCallIds().containsValue(call.peerManager.getCallId())
                && call.callClient.getCallState(call.peerManager.getCallId()) == 5);
        final int second = call.peerManager.getCallId();
        // The phone book form "+48 600 100 960" is dialled as digits behind the "int" prefix,
        // "sip:int48600100960@", matching the "int" entry of the server list.
        assertTrue(PJSIPWrapper.lastCallUri, PJSIPWrapper.lastCallUri.startsWith("sip:int48600100960@"));
        assertEquals(View.VISIBLE, call.findViewById(R.id.second_call_info_panel).getVisibility());

        // Swap: a tap on the held call holds the active one and resumes the held one.
        call.findViewById(R.id.second_call_info_panel).performClick();
        CallScreens.waitFor(() -> call.peerManager.getCallId() == id && !call.callClient.isHeld(id)
                && call.callClient.isHeld(second));

        // Merge: a group is made on /gch.ashx, and the phone call is transferred to the group's
        // number; the app user stays, and closing the call screen opens the group chat.
        call.findViewById(R.id.calling_more_add_call).performClick();
        // Done once a transfer was sent and only one call remains in the client.
        CallScreens.waitFor(() -> PJSIPWrapper.lastTransferTarget != null && call.callClient.getCallUris().size() == 1);
        // The target carries the "88881" prefix from the server list, followed by the group's
        // digits.
        assertTrue(PJSIPWrapper.lastTransferTarget, PJSIPWrapper.lastTransferTarget.matches("sip:88881\\d+@sip\\.example.*"));
        String group = PJSIPWrapper.lastTransferTarget.substring(9, PJSIPWrapper.lastTransferTarget.indexOf('@'));
        call.findViewById(R.id.active_main_call_end).performClick();
        CallScreens.waitFor(() -> call.isFinishing());
        // The call screen, not the application, starts the group chat, so the intent is read from
        // the activity's shadow.
        Intent chat = Shadows.shadowOf(call).getNextStartedActivity();
        assertEquals(CallGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group, chat.getStringExtra(unique.packagename.messages.BaseMessagesFragment.EXTRA_CONTACT_ADDRESS));
    }

    /** The button opens the contact picker over the call; the contact tapped there is the number picked. */
    static void pick(CallActivity call, int button, String name) throws Exception {
        // The picker opens as the call's extra content fragment; the wait ends only once the
        // fragment under that tag is a ContactPicker.
        call.findViewById(button).performClick();
        CallScreens.waitFor(() -> call.getSupportFragmentManager().findFragmentByTag("calling.extraContentFragment") instanceof ContactPicker);
        PickModesTest.tap((ContactPicker) call.getSupportFragmentManager().findFragmentByTag("calling.extraContentFragment"), name);
    }
}
