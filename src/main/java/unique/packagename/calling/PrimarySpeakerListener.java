/*
 * Asks the host to toggle its audio output on tap; the button's selected state is not changed
 * here.
 */
package unique.packagename.calling;

import android.view.View;

final class PrimarySpeakerListener
	implements View.OnClickListener
{
	final CallBarFragment fragment;

	PrimarySpeakerListener(CallBarFragment paramCallBarFragment)
	{
		this.fragment = paramCallBarFragment;
	}

	public final void onClick(View paramView)
	{
		this.fragment.host.toggleAudioOutput();
	}
}
