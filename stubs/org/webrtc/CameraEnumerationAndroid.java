// Stand-in for the WebRTC engine's camera listing (org.webrtc.CameraEnumerationAndroid), which cannot
// be had here: names the device's cameras as the engine does ("Camera N, Facing front/back").
package org.webrtc;

import android.hardware.Camera;

import java.util.List;

public class CameraEnumerationAndroid {
    public interface Enumerator {
        List<CaptureFormat> getSupportedFormats(int deviceId);
    }

    public static class CaptureFormat {
        public final int width;
        public final int height;
        public final int minFramerate;
        public final int maxFramerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.minFramerate = minFramerate;
            this.maxFramerate = maxFramerate;
        }
    }

    public static int getDeviceCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * A failing Camera.getCameraInfo throws straight through here, whereas the engine's enumerator
     * catches the failure and gives null for that camera.
     */
    public static String getDeviceName(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    public static String getNameOfFrontFacingDevice() {
        for (int i = 0; i < getDeviceCount(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return getDeviceName(i);
            }
        }
        return null;
    }
}
