/*
 * Groups one call's info panel, avatar, address and timer; the fragment fills the four buttons
 * only for its second-call instance.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

final class CallInfoViews {
	final CallingFragment fragment;
	CallInfoViews(CallingFragment fragment){
		this.fragment = fragment;
	}

	View infoPanel;
	ImageView avatarView;
	TextView uriView;
	Chronometer timeView;
	ImageView switchButton;
	ImageView audioButton;
	ImageView videoButton;
	ImageView endButton;
}
