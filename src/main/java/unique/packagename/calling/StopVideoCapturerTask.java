/*
 * Stops camera capture but keeps the source for RestartVideoCapturerTask. The captureStopped flag
 * makes repeats do nothing, and nothing happens before a source exists.
 */
package unique.packagename.calling;

final class StopVideoCapturerTask implements Runnable {

    final PeerConnectionClient owner;

    StopVideoCapturerTask(PeerConnectionClient peerConnectionClient) {
        this.owner = peerConnectionClient;
    }

    final public void run() {
        if (owner.videoSource != null && !owner.captureStopped) {
            owner.videoSource.stop();
            owner.captureStopped = true;
        }
    }
}
