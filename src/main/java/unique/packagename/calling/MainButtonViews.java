/*
 * Holds the main call-button panel with accept, accept-with-video and end buttons, filled and
 * wired by the calling fragment.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.ImageView;

final class MainButtonViews {
	final CallingFragment fragment;

	MainButtonViews(CallingFragment fragment){
		this.fragment = fragment;
	}

	public View panel;
	public ImageView acceptButton;
	public ImageView acceptVideoButton;
	public ImageView endButton;
}
