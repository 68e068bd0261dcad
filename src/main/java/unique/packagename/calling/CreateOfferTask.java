/*
 * Creates an SDP offer on the primary connection from the executor thread, and skips it when there
 * is no connection or an error was reported.
 */
package unique.packagename.calling;

final class CreateOfferTask implements Runnable {

    final PeerConnectionClient owner;
    final boolean audioEnabled;

    CreateOfferTask(PeerConnectionClient peerConnectionClient, boolean audioEnabled) {
        this.owner = peerConnectionClient;
        this.audioEnabled = audioEnabled;
    }

    @Override
    public final void run() {
        if (owner.peerConnection == null || owner.hasError) {
            return;
        }
        new StringBuilder("PC Create OFFER with media enabled:").append(audioEnabled);
        // Video is requested only when the connection has a video track and audio is on, so
        // holdCall's offer with false asks for neither.
        owner.peerConnection.createOffer(PeerConnectionClient.createOfferConstraints(audioEnabled, owner.peerConnection.hasVideoTrack()));
    }
}
