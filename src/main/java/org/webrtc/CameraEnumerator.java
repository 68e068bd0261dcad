/*
 * Lists each camera's preview sizes as capture formats through the legacy android.hardware.Camera
 * API, building and caching the lists for every camera on the first request. getSupportedFormats
 * fills the cache under a lock by calling enumerateFormats once per device index, then indexes
 * into it. enumerateFormats opens a camera only long enough to read its parameters, then makes one
 * format per preview size, all sharing a single fps range.
 */
package org.webrtc;

import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CameraEnumerator implements CameraEnumerationAndroid.Enumerator {
    private static final String TAG = "CameraEnumerator";
    /**
     * Holds one list per device index. It is null until the first lookup, then built once and
     * never refreshed.
     */
    private List<List<CameraEnumerationAndroid.CaptureFormat>> cachedSupportedFormats;

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(int deviceId) {
        synchronized (this) {
            if (this.cachedSupportedFormats == null) {
                this.cachedSupportedFormats = new ArrayList();
                for (int i = 0; i < CameraEnumerationAndroid.getDeviceCount(); i++) {
                    this.cachedSupportedFormats.add(enumerateFormats(i));
                }
            }
        }
        // The read happens outside the lock. An index outside 0 to count minus 1 makes List.get
        // throw IndexOutOfBoundsException.
        return this.cachedSupportedFormats.get(deviceId);
    }

    private List<CameraEnumerationAndroid.CaptureFormat> enumerateFormats(int deviceId) {
        new StringBuilder("Get supported formats for camera index ").append(deviceId).append(".");
        long startTimeMs = SystemClock.elapsedRealtime();
        Camera camera = null;
        Camera.Parameters parameters;
        try {
            camera = Camera.open(deviceId);
            parameters = camera.getParameters();
        } catch (RuntimeException e2) {
            Log.e(TAG, "Open camera failed on camera index " + deviceId, e2);
            // A camera that fails to open yields an empty list, and that empty list is still
            // cached for its index.
            return new ArrayList();
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        List<CameraEnumerationAndroid.CaptureFormat> formatList = new ArrayList();
        try {
            int maxFps;
            int minFps = 0;
            List<int[]> listFpsRange = parameters.getSupportedPreviewFpsRange();
            if (listFpsRange != null) {
                // Only the last range in the supported list is used, and every size gets it. With
                // ranges [15000,15000] and [7000,30000], every format gets 7000 to 30000.
                int[] range = listFpsRange.get(listFpsRange.size() - 1);
                minFps = range[0];
                maxFps = range[1];
            } else {
                // Without a range list both bounds stay 0.
                maxFps = 0;
            }
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                formatList.add(new CameraEnumerationAndroid.CaptureFormat(size.width, size.height, minFps, maxFps));
            }
        } catch (Exception e) {
            Log.e(TAG, "getSupportedFormats() failed on camera index " + deviceId, e);
        }
        long endTimeMs = SystemClock.elapsedRealtime();
        new StringBuilder("Get supported formats for camera index ").append(deviceId).append(" done. Time spent: ").append(endTimeMs - startTimeMs).append(" ms.");
        return formatList;
    }
}
