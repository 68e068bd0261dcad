/*
 * Declares the package-private camera helper contract. It picks a configuration from a supported
 * list, computes preview and display rotations, opens and configures a camera, reports whether
 * switching is possible and builds a preview handle.
 */
package com.jalvatra.media.video.camera;

import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.List;

interface CameraUtils 
{

	CameraConfig selectCapability(List<CameraConfig> capabilities, CameraConfig requested);

	int getPreviewRotation(int cameraOrientation, int screenRotation);

	int getDisplayOrientation(int cameraOrientation, int screenRotation);

	void configureCamera(Camera camera, CameraConfig capability);

	Camera openCamera(CameraConfig mLastRequestedCapability);

	List<CameraConfig> getCapabilities();

	boolean hasSwitchableCamera();

	PreviewHandle createVippieCamera(SurfaceView preview, CameraConfig vmLastRequestedCapability);
}
