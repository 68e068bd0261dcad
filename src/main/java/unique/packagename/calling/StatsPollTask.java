/*
 * Calls getStats and then re-posts itself under its class's simple name with a 1000 ms delay, so a
 * single post starts a repeating poll chain on the client's executor.
 */
package unique.packagename.calling;

/**
 * Asks for stats once a second while polling is on.
 */
final class StatsPollTask implements Runnable {

    final PeerConnectionClient owner;

    StatsPollTask(PeerConnectionClient peerConnectionClient) {
        this.owner = peerConnectionClient;
    }

    @Override
    public final void run() {
        owner.getStats();
        owner.executor.postTagged(StatsPollTask.class.getSimpleName(), 1000, this);
    }
}
