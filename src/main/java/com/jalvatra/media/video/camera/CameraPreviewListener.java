package com.jalvatra.media.video.camera;

import android.view.SurfaceView;

/**
 * Exactly one of these is called on each state report.
 */
public interface CameraPreviewListener
{
	// will use either this callback or onCameraPreviewDisabled()
	void onCameraPreviewProvided(SurfaceView preview);
	// will use either this callback or onCameraPreviewProvided()
	void onCameraPreviewDisabled();
}
