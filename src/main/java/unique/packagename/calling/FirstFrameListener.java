/*
 * WebRTC renderer callback that posts a FirstFrameRunnable to the call activity's UI thread when
 * the first frame is rendered. Resolution changes are ignored.
 */
package unique.packagename.calling;

import org.webrtc.RendererCommon;

final class FirstFrameListener
	implements RendererCommon.RendererEvents
{
	final CallActivity callActivity;
	/**
	 * Tells FirstFrameRunnable which side, local or remote, to mark as showing video.
	 */
	boolean localVideo;

	public FirstFrameListener(CallActivity paramCallActivity, boolean paramBoolean)
	{
		this.callActivity = paramCallActivity;
		this.localVideo = paramBoolean;
	}

	public final void onFirstFrameRendered()
	{
		this.callActivity.runOnUiThread(new FirstFrameRunnable(this));
	}

	public final void onFrameResolutionChanged(int paramInt1, int paramInt2, int paramInt3)
	{
	}
}
