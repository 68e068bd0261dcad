package unique.packagename.calling;

// Puts the stream of the primary connection on hold
final class HoldStreamTask implements Runnable {
    final PeerConnectionClient owner;

    HoldStreamTask(final PeerConnectionClient peerConnectionClient) {
        this.owner = peerConnectionClient;
    }

    public final void run() {
        // Assumes the primary connection still exists when the LOCAL_HOLD event fires.
        owner.peerConnection.holdStream(true);
    }
}
