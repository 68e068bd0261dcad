/*
 * Hangs up the primary panel's call by id. updateCallViews captures the call when it builds this
 * listener, so each pass binds the call then shown.
 */
package unique.packagename.calling;

import android.view.View;

import com.jalvatra.sip.SipCall;

final class PrimaryHangupListener
  implements View.OnClickListener
{
  final CallBarFragment fragment;
  final SipCall call;

  PrimaryHangupListener(CallBarFragment paramCallBarFragment, SipCall paramSipCall)
  {
    this.fragment = paramCallBarFragment;
    this.call = paramSipCall;
  }

  public final void onClick(View paramView)
  {
    this.fragment.host.hangupCall(this.call.getCallId());
  }
}
