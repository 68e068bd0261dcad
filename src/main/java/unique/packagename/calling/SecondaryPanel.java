/*
 * Holds the secondary panel's views, including the answer, video-answer, avatar and control-panel
 * views that the primary panel lacks. CallBarFragment assigns them in onCreateView, so they are
 * null until then.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

final class SecondaryPanel
{
	ImageView audioButton;
	ImageView avatar;
	View controlPanel;
	ImageView endButton;
	final CallBarFragment fragment;
	ImageView muteButton;
	View panel;
	ImageView speakerButton;
	Chronometer timer;
	TextView uriText;
	ImageView videoButton;

	private SecondaryPanel(CallBarFragment paramCallBarFragment)
	{
		this.fragment = paramCallBarFragment;
	}

	SecondaryPanel(CallBarFragment paramCallBarFragment, byte paramByte)
	{
		this(paramCallBarFragment);
	}
}
