/*
 * Drops the primary reference without disposing it and moves the second connection into the
 * primary slot, leaving the second slot null. It then gives callId to the new primary if that
 * connection still has id -1.
 */
package unique.packagename.calling;

// Forgets the primary connection and promotes the second one
final class ResetCallTask implements Runnable {
    final int callId;
    final PeerConnectionClient owner;

    ResetCallTask(PeerConnectionClient peerConnectionClient, int callId) {
        this.owner = peerConnectionClient;
        this.callId = callId;
    }

    public final void run() {
        this.owner.peerConnection = null;
        this.owner.swapConnections();
        this.owner.assignCallId(callId);
    }
}
