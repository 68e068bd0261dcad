package com.jalvatra.calling;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescriptionParser;

/**
 * Immutable holder for peer-connection settings delivered through onConfigReady. The list is
 * stored as given, so later changes to it by the caller show through.
 */
public final class RtcConfig {
    public final List<PeerConnection.IceServer> iceServers;
    public final boolean tcpCandidates;
    public final int candidatePoolSize;
    public final int bundlePolicy;
    public final boolean rtcpMux;
    public final SessionDescriptionParser sdpParser;

    public RtcConfig(List<PeerConnection.IceServer> iceServers, boolean tcpCandidates, int candidatePoolSize, int bundlePolicy, boolean rtcpMux, SessionDescriptionParser sdpParser) {
        this.iceServers = iceServers;
        this.tcpCandidates = tcpCandidates;
        this.candidatePoolSize = candidatePoolSize;
        this.bundlePolicy = bundlePolicy;
        this.rtcpMux = rtcpMux;
        this.sdpParser = sdpParser;
    }
}
