/*
 * Holds the in-call operations panel: speaker, mic, hold and video toggles, plus full-screen and
 * camera-switch buttons for video.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.ImageView;

final class OperationViews {
	final CallingFragment fragment;

	OperationViews(CallingFragment fragment)
	{
		this.fragment = fragment;
	}

	public View panel;
	public ImageView speakerButton;
	public ImageView micButton;
	public ImageView holdButton;
	public ImageView videoButton;
	public ImageView fullScreenButton;
	public ImageView changeCameraButton;
}
