/*
 * A preview handle whose start, stop, listener and release methods all do nothing.
 */
package com.jalvatra.media.video.camera;

public final class NullVippieCamera implements PreviewHandle
{
	public final void startRecording()
	{
	}

	public final void stopRecording()
	{
	}

	public final void setListener(VippieCameraListener listener)
	{
	}

	public final void release()
	{
	}

}
