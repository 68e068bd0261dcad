/*
 * Holds the primary panel's views, which CallBarFragment assigns in onCreateView, so they are null
 * before that. The byte constructor only delegates.
 */
package unique.packagename.calling;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

final class PrimaryPanel
{
	final CallBarFragment fragment;
	ImageView endButton;
	ImageView muteButton;
	View panel;
	ImageView speakerButton;
	Chronometer timer;

	private PrimaryPanel(CallBarFragment paramCallBarFragment)
	{
		this.fragment = paramCallBarFragment;
	}

	PrimaryPanel(CallBarFragment paramCallBarFragment, byte paramByte)
	{
		this(paramCallBarFragment);
	}
}
