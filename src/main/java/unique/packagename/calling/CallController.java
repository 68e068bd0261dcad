/*
 * Commands a call screen fragment sends up to its hosting activity: ending and answering calls,
 * audio routing and muting, hold, local video and camera, transfer, conference and DTMF, plus
 * jumps to a conversation or a contact. Methods taking a callId target one call and the others
 * carry no id; the shown doc comments tie hold and DTMF to the active call and switchToOtherCall
 * to the other one.
 */
package unique.packagename.calling;

import com.jalvatra.sip.SipUri;

import org.webrtc.RendererCommon;

/**
 * What the call screen fragments ask of their activity; {@link CallActivity} implements it.
 */
public interface CallController {

    /** Ends the call with the given id. */
    void hangupCall(int callId);

    /** Answers the call, with video or audio only. */
    void answerCall(int callId, boolean videoEnabled);

    boolean isMicrophoneMuted();

    void setMuted(boolean muted);

    boolean isSpeakerphoneOn();

    void toggleAudioOutput();

    void setSpeakerOn(boolean enabled);

    /** Holds or resumes the active call; true when it is now held. */
    boolean toggleHold();

    /** Turns sending the local video on or off. */
    void setVideoEnabled(boolean enabled);

    void switchCamera();

    RendererCommon.ScalingType toggleVideoScaling();

    void conferenceCall();

    void onAddPhone();

    void transferToPhone(int callId);

    void showConversation(SipUri uri);

    void openContact(long contactId);

    /** Switches to the other call. */
    void switchToOtherCall();

    /** Sends the DTMF tones on the active call. */
    void sendDtmf(String tones);

    void wakeSdpWaiter();
}
