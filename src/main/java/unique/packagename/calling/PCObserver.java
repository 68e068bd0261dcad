/*
 * Receives the engine's peer connection callbacks and re-posts the work for the ones it acts on
 * onto the owning client's executor. There the work runs in order with the client's other tasks
 * and reads the client's events, peerConnection, hasError and remoteRender. ICE CONNECTED reports
 * whether video is present, DISCONNECTED reports the call as terminated and FAILED becomes an
 * error. A new remote stream gets its first video track rendered.
 */
package unique.packagename.calling;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoRenderer;

/**
 * Peer connection events; handled on the client's executor thread.
 */
final class PCObserver implements PeerConnection.Observer {

    final PeerConnectionClient owner;

    PCObserver(PeerConnectionClient peerConnectionClient) {
        this.owner = peerConnectionClient;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
        owner.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    // Video is reported only when a connection still exists and carries a video
                    // track; otherwise the call counts as audio.
                    owner.events.onConnected(owner.peerConnection != null && owner.peerConnection.hasVideoTrack());
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    owner.events.onCallTerminated(owner.getCallId());
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    owner.reportError("ICE connection failed.");
                }
            }
        });
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        // Stored directly on the callback thread, not through the executor.
        owner.iceGatheringState = newState;
    }

    @Override
    public void onAddStream(final MediaStream stream) {
        owner.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Audio-only streams, and streams arriving after an error, attach no renderer.
                if (owner.hasError || stream.videoTracks.isEmpty()) {
                    return;
                }
                stream.videoTracks.get(0).addRenderer(new VideoRenderer(owner.remoteRender));
            }
        });
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }
}
