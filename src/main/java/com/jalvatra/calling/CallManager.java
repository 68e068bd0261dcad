/*
 * Operations a call controller offers, mostly addressed by the integer call id. They cover
 * answering, placing, hanging up, transferring, holding and re-inviting calls, the WebRTC
 * local-description and answer steps, video state signaling, lookups by remote SIP URI, and
 * releasing every call at once.
 */
package com.jalvatra.calling;

import com.jalvatra.sip.SipUri;

import java.util.List;
import java.util.Map;

import org.webrtc.SessionDescription;

public interface CallManager {

    int getCallState(int callID);

    Map<SipUri, Integer> getCallIds();

    boolean isHeld(int mCallID);

    void markVideoAccepted(int callID);

    void answerCall(int callID, boolean withVideo);

    void makeCall(int callID);

    void hangupCall(int callID);

    /**
     * placeCall takes a call id and a direction code; startCall is a separate entry point that
     * also passes a caller id.
     */
    void placeCall(int callID, SipUri uri, int direction, boolean video);

    void transferCall(int callID, SipUri uri);

    void reinviteCall(int callID);

    void toggleHold(int callID);

    void notifyLocalAnswerReady(int callId);

    void setLocalDescription(int callId, SessionDescription sdp);

    void answerWithLocalSdp(int callId, boolean withVideo);

    void sendVideoState(int callId, boolean enabled);

    void startCall(SipUri uri, boolean b, String callerId);

    boolean hasCallTo(SipUri uri);

    List<SipUri> getCallUris();

    void wakeSdpWaiter();

    void releaseAll();
}
