/*
 * Drives one camera session by queuing each camera start and stop onto a single-thread executor,
 * so handles are created, started and released one at a time and in call order. startCapture picks
 * a configuration from the supported list and either starts at once on the shared preview surface
 * or registers with CameraPreview to be told when one exists. Captured frames go to a native
 * method with the pointer given at construction, but only when that constructor was used.
 * switchCamera stops the current handle and restarts it with the opposite facing.
 */
package com.jalvatra.media.video.camera;

import android.view.SurfaceView;

import com.jalvatra.log.Log2;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VippieCameraController implements CameraPreviewListener, VippieCameraListener 
{
	private boolean mHasNativeCapturer = false;
	/**
	 * Pointer passed back unchanged with every frame; it is only used when mHasNativeCapturer is
	 * true.
	 */
	private long mNativeCapturer;

	/**
	 * Its single thread runs handleStartCamera and handleStopCamera, which keeps mVippieCamera on
	 * one thread within this class.
	 */
	private ExecutorService mExecutor;

	CameraUtils mVippieCameraUtils;
	CameraConfig mLastRequestedCapability;
	List<CameraConfig> mCameraCapabilities;
	/**
	 * Current handle, or null when none is open; handleStartCamera does nothing while it is set.
	 */
	private PreviewHandle mVippieCamera;

	public VippieCameraController()
	{
		init();
	}

	public VippieCameraController(long rtm_capturer_ptr)
	{
		Log2.verbose();

		mNativeCapturer = rtm_capturer_ptr;
		mHasNativeCapturer = true;
		init();
	}

	private void init()
	{
		Log2.verbose();

		mVippieCameraUtils = new CameraApiL9();
		// Default request used until startCapture: camera id -1, front facing, 352x288 at 10 fps,
		// rotation 270.
		mLastRequestedCapability = new CameraConfig(-1, true, 352, 288, 10, 270);
		// The supported list is read once and reused by every later selection.
		mCameraCapabilities = mVippieCameraUtils.getCapabilities();

		mExecutor = Executors.newSingleThreadExecutor();	
	}

	/**
	 * shutdown still runs the stop task queued by stopCapture. A start task still waiting sees the
	 * nulled fields and returns.
	 */
	public synchronized void release()
	{
		Log2.verbose();
		stopCapture();

		CameraPreview.getInstance().setListener(null);

		if (mExecutor != null) {
			mExecutor.shutdown();
			mExecutor = null;
		}
		mVippieCameraUtils = null;

		mLastRequestedCapability = null;
	}

	public synchronized void  startCapture(boolean front, int width, int height, int fps)
	{
		new StringBuilder("VippieCameraController(): startCapture() useFront: ").append(front).append(" width: ").append(width)
				.append(" height: ").append(height).append(" fps: ").append(fps);
		Log2.verbose();

		// The id and rotation in the request are -1; the stored configuration is whatever
		// selectCapability returns.
		CameraConfig requested = new CameraConfig(-1, front, width, height, fps, -1);
		mLastRequestedCapability = mVippieCameraUtils.selectCapability(mCameraCapabilities, requested);

		final SurfaceView view = CameraPreview.getInstance().getPreview();
		// setListener reports at once, so when there is no surface, registering first triggers
		// onCameraPreviewDisabled and queues a stop.
		if (view != null) {
			mExecutor.execute(new Runnable() {
				@Override
				public final void run() {
					handleStartCamera(view);
				}
			});
		} else {
			// start once a preview surface becomes available
			CameraPreview.getInstance().setListener(this);
		}
	}

	public synchronized void stopCapture()
	{
		Log2.verbose();
		// Unregistering means later preview callbacks no longer reach this controller.
		CameraPreview.getInstance().setListener(null);

		mExecutor.execute(new Runnable() {
			public final void run() {
				handleStopCamera();
			}
		});
	}

	public synchronized void switchCamera()
	{
		Log2.verbose();

		// Stop, reselection and restart run as one task, so no other queued start or stop can come
		// between them; any exception ends the task quietly.
		mExecutor.execute(new Runnable() {
			public final void run() {
				try { 
					handleStopCamera();
					// The other side is asked for with a copy, so the selected list entry keeps its side.
					CameraConfig last = mLastRequestedCapability;
					// For example, a front 352x288 entry becomes a rear 352x288 request, and the
					// matching entry becomes the new last request.
					mLastRequestedCapability = mVippieCameraUtils.selectCapability(mCameraCapabilities, new CameraConfig(last.cameraId, !last.frontFacing, last.width, last.height, last.frameRate, last.rotation));

					SurfaceView view = CameraPreview.getInstance().getPreview();
					if (view != null) {
						handleStartCamera(view);
					} else {
						CameraPreview.getInstance().setListener(VippieCameraController.this);
					}
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	protected void handleStartCamera(SurfaceView preview){
		// A duplicate start, such as one from startCapture and one from a preview callback, is
		// ignored while a handle exists.
		if (mVippieCamera != null) {
			return;
		}
		final CameraUtils utils;
		final CameraConfig capability;
		// Read under the controller monitor because release nulls these fields from another
		// thread.
		synchronized (this) {
			utils = mVippieCameraUtils;
			capability = mLastRequestedCapability;
		}
		// The controller was released before this queued start ran.
		if (utils == null || capability == null) {
			return;
		}
		// The listener is set before startRecording so the started callback and the frames reach
		// this controller.
		mVippieCamera = utils.createVippieCamera(preview, capability);

		mVippieCamera.setListener(this);
		mVippieCamera.startRecording();
	}

	/**
	 * Clearing the handle lets a later handleStartCamera create a new one; with no handle this
	 * does nothing.
	 */
	final void handleStopCamera(){
		if (mVippieCamera != null) {
			mVippieCamera.stopRecording();
			mVippieCamera.release();
			mVippieCamera = null;
		}
	}

	@Override
	public void onCameraRecordingStarted(PreviewHandle ph)
	{
	}

	@Override
	public void onCameraRecordingStopped(PreviewHandle ph)
	{
	}

	public synchronized boolean isCameraSwitchAvailable()
	{
		new StringBuilder("VippieCameraController(): isCameraSwitchAvailable: ").append(mVippieCameraUtils.hasSwitchableCamera());
		Log2.verbose();
		return mVippieCameraUtils.hasSwitchableCamera();
	}

	@Override
	public void onCapturedFrame(PreviewHandle ph, byte[] data, int width, int height, int rotation)
	{
		// Without the native-pointer constructor, frames are dropped. SurfaceVippieCamera requeues
		// the array to the camera as soon as this returns.
		if (mHasNativeCapturer) {
			ProvideCameraFrame(data, data.length, width, height, rotation, mNativeCapturer);
		}
	}

	@Override
	public void onCameraPreviewProvided(final SurfaceView preview)
	{
		new StringBuilder("VippieCameraController: onCameraPreviewProvided() preview: ").append(preview);
		Log2.verbose();

		// This can be called on the thread that registered with CameraPreview, so the start is
		// moved onto the executor.
		mExecutor.execute(new Runnable() {
			public final void run() {
				handleStartCamera(preview);
			}
		});
	}

	@Override
	public void onCameraPreviewDisabled()
	{
		Log2.verbose();

		mExecutor.execute(new Runnable() {
			public final void run() {
				handleStopCamera();
			}
		});
	}

	/**
	 * Native receiver for frames; the length argument is the full array length.
	 */
	private native void ProvideCameraFrame(byte[] frame, int length, int width, int height, int orientation, long ptr);
}
