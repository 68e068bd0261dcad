/*
 * Restarts the camera source stopped by StopVideoCapturerTask. The captureStopped flag pairs the
 * two, so repeated calls do nothing, and a missing source is ignored.
 */
package unique.packagename.calling;

final class RestartVideoCapturerTask implements Runnable {

    final PeerConnectionClient owner;

    RestartVideoCapturerTask(PeerConnectionClient peerConnectionClient) {
        this.owner = peerConnectionClient;
    }

    final public void run() {
        if (owner.videoSource != null && owner.captureStopped) {
            owner.videoSource.restart();
            owner.captureStopped = false;
        }
    }
}
