/*
 * Toggles the microphone: reads the host's current mute state, sets the opposite, and shows the
 * new state on both panels' mute buttons so they stay in step.
 */
package unique.packagename.calling;

import android.view.View;

final class MuteClickListener
  implements View.OnClickListener
{
  final CallBarFragment fragment;

  MuteClickListener(CallBarFragment paramCallBarFragment)
  {
    this.fragment = paramCallBarFragment;
  }

  public final void onClick(View paramView)
  {
    boolean bool;
    if (!this.fragment.host.isMicrophoneMuted())
      bool = true;
    else
      bool = false;
    this.fragment.host.setMuted(bool);
    this.fragment.primaryPanel.muteButton.setSelected(bool);
    this.fragment.secondaryPanel.muteButton.setSelected(bool);
  }
}
