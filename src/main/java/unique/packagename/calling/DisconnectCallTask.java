package unique.packagename.calling;

final class DisconnectCallTask implements Runnable {

    final PeerConnectionClient owner;
    final int callId;

    DisconnectCallTask(PeerConnectionClient peerConnectionClient, int callId) {
        this.owner = peerConnectionClient;
        this.callId = callId;
    }

    /**
     * Closes whichever slot matches callId. When it was the only call, dispose runs without
     * removing the stream and returns before CALL_DISCONNECT fires.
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
        // Also reached after the primary was closed. The second slot keeps its place and is not
        // promoted.
        if ((owner.secondPeerConnection != null) && (owner.secondPeerConnection.getCallId() == callId)) {
            // Close the second peer connection, the primary one stays unchanged
            owner.closePeerConnection(owner.secondPeerConnection, callId);
            owner.secondPeerConnection = null;
        }
        if (!owner.hasConnection()) {
            owner.events.onSessionEnded();
        }
        // Wakes any task waiting for this event on the executor.
        owner.executor.notifyEvent("CALL_DISCONNECT");
    }
}
