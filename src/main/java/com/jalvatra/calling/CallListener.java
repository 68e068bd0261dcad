/*
 * Callbacks through which call additions, removals, updates, state changes, id moves, WebRTC
 * configuration and remote SDP are reported to a listener.
 */
package com.jalvatra.calling;

import com.jalvatra.sip.SipCall;

import org.webrtc.SessionDescriptionParser;

public interface CallListener {

    void onReset();

    void onCallIdRelocated(int callId, int id);

    void onCallAdded(com.jalvatra.sip.SipCall call);

    /**
     * CallRegistry passes multiple as true when it holds more than one call after adding this one.
     */
    void onCallStateChanged(com.jalvatra.sip.SipCall call, int callState, boolean multiple);

    void onCallRemoved(SipCall call);

    void onCallUpdated(com.jalvatra.sip.SipCall call);

    void onConfigReady(RtcConfig config);

    boolean handleSdp(int callID, SessionDescriptionParser sdp);
}
