package com.jalvatra.calling;

import com.jalvatra.sip.SipUri;

import java.util.List;
import java.util.Map;

import org.webrtc.SessionDescription;

/**
 * Calls are addressed by their integer call id throughout.
 */
public interface CallManager {

    int getCallState(int callID);

    Map<SipUri, Integer> getCallStates();

    boolean isHeld(int mCallID);

    void acceptCall(int callID);

    void answerCall(int callID, boolean withVideo);

    void rejectCall(int callID);

    void holdCall(int callID);

    /**
     * placeCall takes a direction code and a request type; startCall is a separate entry point
     * that also passes a caller id.
     */
    void placeCall(int type, SipUri uri, int requestType, boolean video);

    void transferCall(int callID, SipUri uri);

    void endCall(int callID);

    void resumeCall(int callID);

    void hold(int callId);

    void setRemoteDescription(int callId, SessionDescription sdp);

    void setMicMuted(int callId, boolean muted);

    void setSpeaker(int speaker, boolean speakerphoneOn);

    void startCall(SipUri uri, boolean b, String callerId);

    boolean hasCallTo(SipUri uri);

    List<SipUri> getCallUris();

    void hangupAll();

    void releaseAll();
}
