/*
 * Holds one camera capture format; cameraId and frontFacing stay mutable so a camera can be
 * assigned later, while size, frame rate and rotation are fixed when the object is built.
 */
package com.jalvatra.media.video.camera;

/**
 * One capture format of one camera: its index (-1 until a camera is picked), facing, preview
 * size, frame rate and the sensor rotation in degrees.
 */
public final class CameraConfig {
	public int cameraId;
	public boolean frontFacing;
	public final int width;
	public final int height;
	public final int frameRate;
	public final int rotation;

	public CameraConfig(int cameraId, boolean frontFacing, int width, int height, int frameRate, int rotation) {
		this.cameraId = cameraId;
		this.frontFacing = frontFacing;
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
		this.rotation = rotation;
	}
}
