/*
 * Camera callbacks; each names its PreviewHandle, and each frame arrives with its width, height
 * and rotation.
 */
package com.jalvatra.media.video.camera;

/**
 * Told when a camera starts or stops recording and of each captured frame.
 */
public interface VippieCameraListener {
	void onCameraRecordingStarted(PreviewHandle camera);

	void onCameraRecordingStopped(PreviewHandle camera);

	void onCapturedFrame(PreviewHandle camera, byte[] data, int width, int height, int rotation);
}
