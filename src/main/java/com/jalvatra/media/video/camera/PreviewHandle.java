/*
 * Controls a camera's recording, its frame listener and its release.
 */
package com.jalvatra.media.video.camera;

/**
 * A camera that records frames for its listener.
 */
public interface PreviewHandle {
	void startRecording();

	void stopRecording();

	void setListener(VippieCameraListener listener);

	void release();
}
