package unique.packagename.calling;

final class RetryDisconnectCallTask implements Runnable {

    final PeerConnectionClient owner;
    final int callId;

    RetryDisconnectCallTask(PeerConnectionClient peerConnectionClient, int callId) {
        this.owner = peerConnectionClient;
        this.callId = callId;
    }

    /**
     * Same steps as DisconnectCallTask, with the same early return for a single call.
     */
    public final void run() {
        owner.assignCallId(callId);
        if (owner.peerConnection != null && owner.peerConnection.getCallId() == callId) {
            if (owner.secondPeerConnection == null) {
                // There is only one call and this one is ended, dispose and fire the callback events
                owner.peerConnection.dispose();
                owner.peerConnection = null;
                owner.events.onDisconnected(callId);
                owner.events.onSessionEnded();
                return;
            } else {
                // Close the primary peer connection, the second one stays
                owner.closePeerConnection(owner.peerConnection, callId);
                owner.peerConnection = null;
            }
        }
        if ((owner.secondPeerConnection != null) && (owner.secondPeerConnection.getCallId() == callId)) {
            // Close the second peer connection, the primary one stays unchanged
            owner.closePeerConnection(owner.secondPeerConnection, callId);
            owner.secondPeerConnection = null;
        }
        if (!owner.hasConnection()) {
            owner.events.onSessionEnded();
        }
        // Waiting tasks fire here, but not after the single-call early return.
        owner.executor.notifyEvent("CALL_DISCONNECT");
    }
}
