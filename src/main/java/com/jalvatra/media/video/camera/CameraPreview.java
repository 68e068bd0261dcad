/*
 * Holds one lazily created shared instance with a preview surface and a single listener;
 * registering a listener immediately tells it whether a preview surface is present.
 */
package com.jalvatra.media.video.camera;

import android.view.SurfaceView;

public final class CameraPreview {
	private static CameraPreview instance = null;

	protected CameraPreviewListener listener = null;
	protected SurfaceView preview = null;

	public static synchronized CameraPreview getInstance() {
		if (instance == null) {
			instance = new CameraPreview();
		}
		return instance;
	}

	public final SurfaceView getPreview() {
		return preview;
	}

	/**
	 * The new listener replaces any earlier one, so only the latest gets callbacks; passing null
	 * just clears the registration.
	 */
	public final void setListener(CameraPreviewListener listener) {
		this.listener = listener;
		if (this.listener != null) {
			if (this.preview != null) {
				this.listener.onCameraPreviewProvided(this.preview);
			} else {
				this.listener.onCameraPreviewDisabled();
			}
		}
	}
}
