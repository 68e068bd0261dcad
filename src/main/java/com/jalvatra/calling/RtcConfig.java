/*
 * Immutable holder of the WebRTC settings for one call: ICE servers, whether this side initiates,
 * call mode, call id, video flag and remote SDP. CallListener.onConfigReady receives it.
 */
package com.jalvatra.calling;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescriptionParser;

public final class RtcConfig {
    /**
     * The list reference is stored as given, so later changes to that list are visible through
     * this field.
     */
    public final List<PeerConnection.IceServer> iceServers;
    public final boolean initiator;
    public final int callMode;
    public final int callId;
    public final boolean videoCallEnabled;
    public final SessionDescriptionParser remoteSdp;

    public RtcConfig(List<PeerConnection.IceServer> iceServers, boolean initiator, int callMode, int callId, boolean videoCallEnabled, SessionDescriptionParser remoteSdp) {
        this.iceServers = iceServers;
        this.initiator = initiator;
        this.callMode = callMode;
        this.callId = callId;
        this.videoCallEnabled = videoCallEnabled;
        this.remoteSdp = remoteSdp;
    }
}
