/*
 * Sends DTMF tones from the executor thread through the primary connection, whose DTMF sender is
 * made with its audio track; that connection must exist when this runs.
 */
package unique.packagename.calling;

// Sends DTMF tones on the primary connection
final class SendDtmfTask implements Runnable {
    final String tones;
    final PeerConnectionClient owner;

    SendDtmfTask(PeerConnectionClient peerConnectionClient, String dtmf) {
        owner = peerConnectionClient;
        this.tones = dtmf;
    }

    @Override
    public final void run() {
        new StringBuilder("SendDtmf tones:").append(tones);
        owner.peerConnection.sendDtmf(tones);
    }
}
