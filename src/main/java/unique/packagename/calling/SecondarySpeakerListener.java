/*
 * One instance serves both speaker buttons and asks the host to toggle audio output; selection is
 * updated separately.
 */
package unique.packagename.calling;

import android.view.View;

final class SecondarySpeakerListener
	implements View.OnClickListener
{
	final CallBarFragment fragment;

	SecondarySpeakerListener(CallBarFragment paramCallBarFragment)
	{
		this.fragment = paramCallBarFragment;
	}

	public final void onClick(View paramView)
	{
		this.fragment.host.toggleAudioOutput();
	}
}
