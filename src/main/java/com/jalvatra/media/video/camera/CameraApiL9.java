/*
 * Wraps the legacy android.hardware.Camera API. It lists every preview size and frame rate each
 * camera reports, picks the entry closest to a preferred config, opens and configures the chosen
 * camera, and computes display and preview rotation angles. enumerateCameraConfigs feeds
 * getCapabilities with CameraConfig entries of the kind selectCapability searches. openCamera
 * writes the id it opened back into the config it was given. The rotation methods combine each
 * camera's mounting orientation with two settings flags: one is read once at construction, the
 * other on every call.
 */
package com.jalvatra.media.video.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import com.jalvatra.log.Log2;
import unique.packagename.VippieApplication;

public final class CameraApiL9 implements CameraUtils {
	/**
	 * Read once in the constructor, so later changes to the tablet setting are not seen by this
	 * instance; only getPreviewRotation uses it.
	 */
	private boolean isTablet;

	@Override
	public final List getCapabilities() {
		// Opens and releases every camera on each call, so the list is rebuilt each time rather
		// than cached.
		return enumerateCameraConfigs();
	}

	public CameraApiL9() {
		isTablet = VippieApplication.getSettings().isVideoTabletFix();
		new StringBuilder("VippieCameraApiL9: isTablet: ").append(this.isTablet);
		Log2.info();
	}

	@Override
	public final PreviewHandle createVippieCamera(SurfaceView surfaceView,
			CameraConfig cameraConfig) {
		// When the device reports no cameras, NullVippieCamera is returned instead, so callers get
		// a handle in both cases.
		if (Camera.getNumberOfCameras() > 0) {
			return new SurfaceVippieCamera(surfaceView, this, cameraConfig);
		}
		return new NullVippieCamera();
	}

	@Override
	public final void configureCamera(Camera camera, CameraConfig cameraConfig) {
		Camera.Parameters parameters = camera.getParameters();

		// Preview size and frame rate must be ones the camera reports, or setParameters may throw.
		parameters.setPreviewFormat(ImageFormat.NV21);
		parameters.setPreviewSize(cameraConfig.width, cameraConfig.height);
		parameters.setPreviewFrameRate(cameraConfig.frameRate);

		camera.setParameters(parameters);
	}

	@Override
	public final Camera openCamera(CameraConfig cameraConfig) {
		// Id 0 is used for non-front requests and also when no front camera exists, so a front
		// request on a back-only device opens camera 0.
		int cameraId = 0;

		if (cameraConfig.frontFacing) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();

			for (int i = 0; i < cameraCount; ++i) {
				Camera.getCameraInfo(i, cameraInfo);

				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
					break;
				}
			}
		}
		// The opened id replaces whatever id the caller's config held; e.g. a config with cameraId
		// 1 and frontFacing false comes out with cameraId 0.
		if (cameraId != cameraConfig.cameraId) {
			cameraConfig.cameraId = cameraId;
		}
		return Camera.open(cameraId);
	}

	@Override
	public final boolean hasSwitchableCamera() {
		return Camera.getNumberOfCameras() > 1;
	}

	@Override
	public final int getDisplayOrientation(int cameraId, int orientation) {
		// Rotation values other than the four Surface constants leave this at 0.
		int displayOrientation = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);

		switch (orientation) {
		case Surface.ROTATION_0:
			displayOrientation = 0;
			break;
		case Surface.ROTATION_90:
			displayOrientation = 90;
			break;
		case Surface.ROTATION_180:
			displayOrientation = 180;
			break;
		case Surface.ROTATION_270:
			displayOrientation = 270;
			break;
		}

		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			if (VippieApplication.getSettings().isFrontCameraRotated()) {
				displayOrientation += 180;
			}
			// The sum is reduced mod 360 and subtracted from 360; e.g. sensor orientation 270 at
			// ROTATION_0 gives (360 - 270) % 360 = 90, and with the rotated flag set (270 + 180) %
			// 360 = 90 gives 270.
			displayOrientation = (360 - (cameraInfo.orientation + displayOrientation) % 360) % 360;
		} else {
			// Sensor orientation minus screen angle, with +360 keeping it non-negative; e.g.
			// orientation 90 at ROTATION_90 gives 0.
			displayOrientation = (cameraInfo.orientation - displayOrientation + 360) % 360;
		}
		return displayOrientation;
	}

	@Override
	public final int getPreviewRotation(int cameraId, int displayOrientation) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);

		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// e.g. sensor orientation 270 and display 90 start at 180, which the wrap step leaves
			// at 180.
			int tempDisplayOrientation = cameraInfo.orientation
					- displayOrientation;

			// The tablet shift applies before the wrap step below. The result can come out at or
			// above 180 and then be reduced again by the rotated-camera step.
			if (isTablet) {
				tempDisplayOrientation -= 180;
			}

			// truncate to in range of [0, 360)
			tempDisplayOrientation = (tempDisplayOrientation % 360 + 360) % 360;

			if (VippieApplication.getSettings().isFrontCameraRotated()) {
				tempDisplayOrientation -= 180;
				// Java's % keeps the sign, so a wrapped value below 180 ends negative here: 90
				// becomes -90, while 270 becomes 90.
				tempDisplayOrientation %= 360;
			}

			displayOrientation = tempDisplayOrientation;
		} else {
			// e.g. orientation 90 and display 90 give 180.
			displayOrientation = (cameraInfo.orientation + displayOrientation + 360) % 360;
		}
		return displayOrientation;
	}

	private static ArrayList<CameraConfig> enumerateCameraConfigs() {
		ArrayList<CameraConfig> cameras = new ArrayList<CameraConfig>();

		try {
			int cameraCount = Camera.getNumberOfCameras();

			for (int i = 0; i < cameraCount; ++i) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);

				boolean isFront = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				// If opening a camera throws, the empty catch ends the loop and only configs from
				// earlier cameras are returned.
				Camera camera = Camera.open(i);

				Camera.Parameters cameraParameters = camera.getParameters();

				List<Camera.Size> sizes = cameraParameters
						.getSupportedPreviewSizes();

				// A null size list contributes nothing for this camera.
				if (sizes != null) {
					ArrayList<CameraConfig> sizeCameras = new ArrayList<CameraConfig>();

					for (Camera.Size size : sizes) {
						// Frame rate 10 is kept only when the camera lists no frame rates;
						// otherwise each size is rebuilt once per listed rate.
						sizeCameras.add(new CameraConfig(i, isFront, size.width,
								size.height, 10, cameraInfo.orientation));
					}

					List<Integer> fpss = cameraParameters
							.getSupportedPreviewFrameRates();

					if (fpss != null) {
						// Cross product of sizes and rates: 3 sizes and 2 rates give 6 configs for
						// this camera.
						for (CameraConfig cameraFormat : sizeCameras) {
							for (Integer fps : fpss) {
								cameras.add(new CameraConfig(i, isFront,
										cameraFormat.width, cameraFormat.height, fps,
										cameraFormat.rotation));
							}
						}
					} else {
						cameras.addAll(sizeCameras);
					}
				}
				camera.release();
			}
		} catch (Exception e) {
		}
		return cameras;
	}

	@Override
	public final CameraConfig selectCapability(List<CameraConfig> experimental,
			CameraConfig preferred) {
		CameraConfig ret = preferred;
		// A null or empty list leaves index at -1, so preferred comes back unchanged.
		int s = experimental == null ? 0 : experimental.size();
		int i;

		int index = -1;
		int bestWidth = 0;
		int bestHeight = 0;
		// The best values start at 0x0 at 0 fps, so the first same-facing entry with a non-zero
		// height passes the height test and is taken.
		int bestFrameRate = 0;

		for (i = 0; i < s; ++i) {
			CameraConfig experimentalFormat = experimental.get(i);

			// Entries facing the other way are never chosen.
			if (experimentalFormat.frontFacing != preferred.frontFacing) {
				continue;
			}

			int wDelta = -preferred.width + experimentalFormat.width;
			int hDelta = -preferred.height + experimentalFormat.height;
			int fDelta = -preferred.frameRate + experimentalFormat.frameRate;

			int wDeltaBest = -preferred.width + bestWidth;
			int hDeltaBest = -preferred.height + bestHeight;
			int fDeltaBest = -preferred.frameRate + bestFrameRate;

			// Height ranks first: a candidate wins if it is at or above the preferred height and
			// no farther from it than the current best, or if the current best is below the
			// preferred height and the candidate is no lower.
			if ((hDelta >= 0 && hDelta <= Math.abs(hDeltaBest))
					|| (hDeltaBest < 0 && hDelta >= hDeltaBest)) {
				// Width is compared only on a height tie, and frame rate only on a width tie, each
				// with the same at-or-above-first rule.
				if (hDelta == hDeltaBest) {
					if ((wDelta >= 0 && wDelta <= Math.abs(wDeltaBest))
							|| (wDeltaBest < 0 && wDelta >= wDeltaBest)) {
						if (wDelta == wDeltaBest && hDelta == hDeltaBest) {
							if ((fDelta >= 0 && fDelta <= fDeltaBest)
									|| (fDeltaBest < 0 && fDelta >= fDeltaBest)) {
								if (fDeltaBest != fDelta && fDeltaBest < 0) {
									bestWidth = experimentalFormat.width;
									bestHeight = experimentalFormat.height;
									bestFrameRate = experimentalFormat.frameRate;
									index = i;
								} else {
									// Moves index to an exact size match with at least the
									// preferred rate but leaves the best values as they were. For
									// preferred 640x480@15 over 320x240@15, 640x480@30,
									// 640x480@15: the first is taken from the 0x0 start, the
									// second replaces it with height delta 0, and the third
									// reaches here and is returned.
									if (experimentalFormat.height == preferred.height
											&& experimentalFormat.width == preferred.width
											&& experimentalFormat.frameRate >= preferred.frameRate) {
										index = i;
									}
								}
							}
						} else {
							bestWidth = experimentalFormat.width;
							bestHeight = experimentalFormat.height;
							bestFrameRate = experimentalFormat.frameRate;
							index = i;
						}
					}
				} else {
					bestWidth = experimentalFormat.width;
					bestHeight = experimentalFormat.height;
					bestFrameRate = experimentalFormat.frameRate;
					index = i;
				}
			}

		}

		if (index >= 0) {
			ret = experimental.get(index);
		}

		return ret;
	}
}
