// Stand-in for the WebRTC engine's camera capturer (org.webrtc.VideoCapturerAndroid), which cannot be
// had here: opens a camera by its enumerated name and switches between the cameras.
package org.webrtc;

public class VideoCapturerAndroid {
    public interface CameraEventsHandler {
        void onCameraError(String errorDescription);
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    private int cameraIndex;

    private VideoCapturerAndroid(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    /** Null when no camera has that name. */
    public static VideoCapturerAndroid create(String name, CameraEventsHandler eventsHandler) {
        for (int i = 0; i < CameraEnumerationAndroid.getDeviceCount(); i++) {
            if (CameraEnumerationAndroid.getDeviceName(i).equals(name)) {
                return new VideoCapturerAndroid(i);
            }
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraError("No camera " + name);
        }
        return null;
    }

    /**
     * This switches at once and reports to the handler before returning, and it never opens a
     * camera. The engine reopens the next camera on its camera thread and calls the handler from
     * there.
     */
    public void switchCamera(CameraSwitchHandler handler) {
        int count = CameraEnumerationAndroid.getDeviceCount();
        if (count < 2) {
            if (handler != null) {
                handler.onCameraSwitchError("No camera to switch to");
            }
            return;
        }
        cameraIndex = (cameraIndex + 1) % count;
        if (handler != null) {
            handler.onCameraSwitchDone(CameraEnumerationAndroid.getDeviceName(cameraIndex).contains("front"));
        }
    }

    public int getCameraIndex() {
        return cameraIndex;
    }
}
