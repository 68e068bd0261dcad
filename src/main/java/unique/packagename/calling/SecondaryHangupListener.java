/*
 * Hangs up the secondary panel's call by id. updateCallViews rebuilds this listener on each pass,
 * so it follows the call currently shown.
 */
package unique.packagename.calling;

import android.view.View;

import com.jalvatra.sip.SipCall;

final class SecondaryHangupListener
  implements View.OnClickListener
{
  final CallBarFragment fragment;
  final SipCall call;

  SecondaryHangupListener(CallBarFragment paramCallBarFragment, SipCall paramSipCall)
  {
    this.fragment = paramCallBarFragment;
    this.call = paramSipCall;
  }

  public final void onClick(View paramView)
  {
    this.fragment.host.hangupCall(this.call.getCallId());
  }
}
