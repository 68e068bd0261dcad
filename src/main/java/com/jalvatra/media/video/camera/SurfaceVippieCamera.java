/*
 * Opens a camera for a given configuration, shows its preview on a SurfaceView and passes each
 * preview frame, with its size and a rotation, to a registered listener. The constructor registers
 * surface callbacks, reads the window rotation, starts an orientation listener that keeps
 * frameRotation in step with how the device is held, and opens the camera. startRecording
 * configures the camera, queues three reusable frame buffers and starts the preview; stopRecording
 * stops it; release stops, unregisters and frees everything. The lock object serialises listener
 * changes and start/stop, while the surface callbacks synchronize on the instance itself.
 */
package com.jalvatra.media.video.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvatra.log.Log2;

@SuppressWarnings("deprecation")
public final class SurfaceVippieCamera implements SurfaceHolder.Callback, PreviewHandle
{
	protected Context context;
	protected SurfaceView preview;
	protected Camera camera;

	/**
	 * True from a successful startRecording until the next stopRecording; the preview callback
	 * reads it to decide whether to forward a frame.
	 */
	boolean recording;
	VippieCameraListener listener;
	private int bufferSize;
	/**
	 * Guards setListener, startRecording and stopRecording; the surface callbacks hold the
	 * instance monitor instead, so they do not wait on this lock.
	 */
	private final Object lock;

	CameraUtils utils;
	private int deviceRotation;
	private int displayOrientation;
	private OrientationEventListener orientationListener;
	/**
	 * Rotation in degrees sent with every captured frame; the orientation listener and
	 * startRecording write it, and the preview callback reads it.
	 */
	int frameRotation;
	/**
	 * Last snapped device orientation, 0, 90 or 270; it starts at 0 and changes only when the
	 * orientation listener snaps to a different value.
	 */
	int deviceOrientation;
	protected CameraConfig capability;

	protected SurfaceVippieCamera(SurfaceView preview, CameraUtils utils, CameraConfig capability)
	{
		deviceRotation = 0;
		displayOrientation = 0;
		frameRotation = 0;
		deviceOrientation = 0;

		lock = new Object();

		this.preview = preview;
		this.context = preview.getContext();
		this.capability = capability;
		this.utils = utils;

		// These callbacks attach and detach the preview display as the surface is created and
		// destroyed.
		this.preview.getHolder().addCallback(this);

		int rotation = 0;
		try {
			Log2.verbose();

			Log2.verbose();
			// The context is cast to Activity to read the display rotation; a non-Activity context
			// throws, and the catch below then leaves the camera unopened and no orientation
			// listener set.
			switch(((Activity)context).getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0: 
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
			}
			deviceRotation = rotation;

			// The starting frame rotation is the complement of the window rotation: 90 gives (360
			// - 90) % 360 = 270, and the modulo turns 0 into 0 rather than 360.
			frameRotation = (360 - deviceRotation) % 360;

			orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
				@Override
				public void onOrientationChanged(int orientation) {
					// Starting from the current value means readings outside the snap windows
					// leave the orientation unchanged.
					int currentOrientation = deviceOrientation;
					// Negative readings, such as OrientationEventListener.ORIENTATION_UNKNOWN, are
					// ignored.
					if (orientation >= 0) {
						// snap to 0, 90 or 270 degrees only near those angles
						if (orientation > 345 || orientation < 15)
							currentOrientation = 0;
						else if (orientation > 75 && orientation < 105) {
							currentOrientation = 90;
						} else if (orientation > 255 && orientation < 285) {
							currentOrientation = 270;
						}
						// Example: a reading of 95 snaps to 90, and if the previous value was 0,
						// frameRotation is recomputed from capability.rotation and 90. A reading
						// of 180 matches no window and changes nothing.
						if (currentOrientation != deviceOrientation) {
							deviceOrientation = currentOrientation;
							frameRotation = SurfaceVippieCamera.this.utils.getPreviewRotation(SurfaceVippieCamera.this.capability.rotation, deviceOrientation);
						}
					}
				}
			};

			// Without orientation support the listener stays disabled and deviceOrientation stays
			// 0.
			if (orientationListener.canDetectOrientation()) {
				orientationListener.enable();
			}
			// The camera is opened last, and any exception in this block is swallowed, leaving
			// camera null; a later startRecording then fails inside its own try and recording
			// stays false.
			camera = utils.openCamera(this.capability);	
		} catch (final Exception ex) {
		}
	}

	/**
	 * Recording is stopped first so the listener still receives onCameraRecordingStopped, and the
	 * sensor listener and surface callback are removed before the camera is freed. This method
	 * does not take lock.
	 */
	public final void release()
	{
		Log2.verbose();
		stopRecording();

		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}

		// With preview and camera cleared, a later startRecording on this instance ends in its
		// catch.
		preview.getHolder().removeCallback(this);
		preview = null;

		if (camera != null) {
			camera.release();
			camera = null;
		}
		listener = null;
	}

	public final void setListener(VippieCameraListener vippieCameraListener)
	{
		synchronized(lock) {
			new StringBuilder("VippieCamera: setVippieCameraListener(): ").append(vippieCameraListener);
			Log2.verbose();

			listener = vippieCameraListener;
		}
	}

	public final void startRecording()
	{
		synchronized(lock) {
			new StringBuilder("VippieCamera: startRecording(), started: ").append(recording);
			Log2.verbose();

			// Calls made while already recording do nothing.
			if (!recording) {
				try {
					utils.configureCamera(camera, capability);
					int windowRotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
					displayOrientation = utils.getDisplayOrientation(capability.rotation, windowRotation);
					frameRotation = utils.getPreviewRotation(capability.rotation, deviceOrientation);
					camera.setDisplayOrientation(displayOrientation);
					// 12 bits per pixel frame buffers
					bufferSize = capability.width * capability.height * 12 / 8;
					// Three buffers of, for example, 352*288*12/8 = 152064 bytes are queued. With
					// setPreviewCallbackWithBuffer the camera delivers frames only into queued
					// buffers.
					camera.addCallbackBuffer(new byte[bufferSize]);
					camera.addCallbackBuffer(new byte[bufferSize]);
					camera.addCallbackBuffer(new byte[bufferSize]);
					camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
						@Override
						public void onPreviewFrame(byte[] data, Camera camera) {
							// When not recording the frame is dropped, but its buffer is still
							// returned below.
							if (recording) {
								try {
									// Listener exceptions are logged and swallowed, so the buffer
									// is always requeued.
									listener.onCapturedFrame(SurfaceVippieCamera.this, data, capability.width, capability.height, frameRotation);
								} catch(Exception ex) {
									Log2.verbose(ex);
								}
							}
							// Requeuing keeps three buffers in circulation; without it, frame
							// delivery would stop once every buffer had been used.
							SurfaceVippieCamera.this.camera.addCallbackBuffer(data);
						}
					});
					camera.setPreviewDisplay(preview.getHolder());
					camera.startPreview();		
					// recording becomes true only after the preview has started; an exception
					// earlier leaves it false and no started callback fires.
					recording = true;
					listener.onCameraRecordingStarted(this);
				} catch (final Exception ex) {
					Log2.verbose(ex);
				}
			}
		}
	}

	public final void stopRecording()
	{
		synchronized(lock) {
			try {
				new StringBuilder("VippieCamera: stopRecording(), started: ").append(recording);
				Log2.verbose();

				// Nothing happens when not recording; clearing all three callbacks stops any
				// further frames from reaching the listener.
				if (recording) {
					camera.stopPreview();
					camera.setErrorCallback(null);
					camera.setPreviewCallback(null);
					camera.setPreviewCallbackWithBuffer(null);
					recording = false;
					listener.onCameraRecordingStopped(this);
				}
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * Size and format changes are only logged, and no camera settings change here.
	 */
	@Override
	public final synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		new StringBuilder("VippieCamera: surfaceChanged ignored: ").append(format).append(": ").append(width).append("x")
				.append(height);
		Log2.verbose();
	}

	/**
	 * Attaches a newly created surface to an already opened camera and ignores any error.
	 */
	@Override
	public final synchronized void surfaceCreated(SurfaceHolder holder)
	{
		Log2.verbose();
		if (camera != null)
		{
			try {
				camera.setPreviewDisplay(holder);
			} catch(Exception ex) {
			}
		}
	}

	/**
	 * Detaches the display when the surface goes away and leaves the recording flag and other
	 * fields unchanged.
	 */
	@Override
	public final synchronized void surfaceDestroyed(SurfaceHolder holder)
	{
		Log2.verbose();
		if (camera != null)
		{
			try {
				camera.setPreviewDisplay(null);
			} catch(Exception ex) {
			}
		}
	}
}
