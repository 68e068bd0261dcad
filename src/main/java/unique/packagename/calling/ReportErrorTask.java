/*
 * Delivers an error to the listener at most once per session. The first report sets hasError,
 * which other tasks check before they touch a connection; InitFactoryTask clears it again.
 */
package unique.packagename.calling;

final class ReportErrorTask implements Runnable {

    final PeerConnectionClient owner;
    final String error;

    ReportErrorTask(PeerConnectionClient peerConnectionClient, String errorMessage) {
        this.owner = peerConnectionClient;
        this.error = errorMessage;
    }

    @Override
    public final void run() {
        if (!owner.hasError) {
            owner.events.onError(error);
            owner.hasError = true;
        }
    }
}
