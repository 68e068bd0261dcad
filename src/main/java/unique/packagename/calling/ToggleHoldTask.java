package unique.packagename.calling;

// Swaps the connections and resumes the new primary one
final class ToggleHoldTask implements Runnable {
    final PeerConnectionClient owner;

    ToggleHoldTask(final PeerConnectionClient peerConnectionClient) {
        this.owner = peerConnectionClient;
    }

    public final void run() {
        // After the swap, the held call becomes primary and is resumed.
        owner.swapConnections();
        owner.holdCall(false);
    }
}
