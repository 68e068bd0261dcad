/*
 * Switches the capturer to another camera on the executor thread. It only logs and returns when
 * the primary connection has no video track, fewer than two cameras were counted, an error was
 * reported, or no capturer exists; the primary connection must not be null.
 */
package unique.packagename.calling;

import android.util.Log;

final class SwitchCameraTask implements Runnable {

    final PeerConnectionClient owner;

    SwitchCameraTask(PeerConnectionClient peerConnectionClient) {
        this.owner = peerConnectionClient;
    }

    public final void run() {
        // numberOfCameras is set only by createLocalVideoTrack, so it stays 0 until a video track
        // has first been built.
        if (!owner.peerConnection.hasVideoTrack() || owner.numberOfCameras < 2 || owner.hasError || owner.videoCapturer == null) {
            Log.e("PCRTCClient", "Failed to switch camera. Video: " + owner.peerConnection.hasVideoTrack() + ". " + "Error : " + owner.hasError + ". Number of cameras: " + owner.numberOfCameras);
            return; // No video is sent, only one camera is available, no capturer or error happened.
        }
        owner.videoCapturer.switchCamera(null);
    }
}
