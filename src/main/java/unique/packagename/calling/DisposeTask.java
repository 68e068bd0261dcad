package unique.packagename.calling;

/**
 * Shuts down in order: polling, both connections, the video source, then the factory, and only
 * then tells the listener.
 */
final class DisposeTask implements Runnable {

    final PeerConnectionClient owner;

    DisposeTask(PeerConnectionClient peerConnectionClient) {
        this.owner = peerConnectionClient;
    }

    @Override
    public final void run() {
        owner.setStatsPolling(false);
        // Close and release peerConnection related resources
        if (owner.peerConnection != null) {
            owner.peerConnection.dispose();
            owner.peerConnection = null;
        }
        if (owner.secondPeerConnection != null) {
            owner.secondPeerConnection.dispose();
            owner.secondPeerConnection = null;
        }
        if (owner.videoSource != null) {
            owner.videoSource.dispose();
            owner.videoSource = null;
        }
        // The track and capturer go with the source, so the next call builds its own.
        owner.localVideoTrack = null;
        owner.videoCapturer = null;
        // Now dispose peer connection factory
        if (owner.factory != null) {
            owner.factory.dispose();
            owner.factory = null;
        }
        // Options are cleared so a later init does not reuse them.
        owner.factoryOptions = null;

        // Notify the events listener that the peer connections are closed
        owner.events.onCallEnded();
    }
}
