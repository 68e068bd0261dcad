/*
 * Callbacks from the peer-connection layer to the call screen. In the shown code, PCObserver and
 * SDPObserver deliver them from the client's executor thread, so an implementation that touches
 * views has to move that work to the main thread. Per-call events carry the call id.
 * onSessionEnded and onCallEnded are session-wide, and the latter comes after the factory itself
 * is gone.
 */
package unique.packagename.calling;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.StatsReport;

/**
 * Peer connection events, sent from the {@link PeerConnectionClient} thread to the call screen.
 */
public interface CallEventListener {

    /** The connection of one call was closed. */
    void onDisconnected(int callId);

    /** The media path of a call was lost. */
    void onCallTerminated(int callId);

    /** No call connection is left. */
    void onSessionEnded();

    /** The factory and all connections were disposed. */
    void onCallEnded();

    /**
     * Sent after the description has already been set as the connection's local one. When the
     * state is LOCAL_HOLD, onSessionStateChanged follows for the same call.
     */
    void onLocalSdpCreated(int callId, PeerConnection.CallState callState, SessionDescription sdp);

    /** Media connected; true for a video call. */
    void onConnected(boolean videoCall);

    void onStatsReport(StatsReport[] reports);

    void onError(String description);

    /** A push call was answered: it is now placed, with video or not. */
    void answerPushCall(int callId, boolean videoEnabled);

    /** The peer changed its endpoint: a new connection takes the description. */
    void onSdpReceived(int callId, SessionDescriptionParser sdp);

    /**
     * From SDPObserver, held is true when the local description lacks a=sendrecv.
     */
    void onSessionStateChanged(boolean remoteVideoReceived, int callId, boolean held);

    /** The peer turned its video on or off. */
    void onRemoteVideoChanged(int callId, boolean videoEnabled);
}
