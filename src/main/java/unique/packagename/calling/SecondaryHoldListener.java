package unique.packagename.calling;

import android.view.View;

import com.jalvatra.sip.SipCall;

/**
 * Despite its name, this answers the captured call with video, bound to the video button.
 */
final class SecondaryHoldListener
  implements View.OnClickListener
{
  final CallBarFragment fragment;
  final SipCall call;

  SecondaryHoldListener(CallBarFragment paramCallBarFragment, SipCall paramSipCall)
  {
    this.fragment = paramCallBarFragment;
    this.call = paramSipCall;
  }

  public final void onClick(View paramView)
  {
    this.fragment.host.answerCall(this.call.getCallId(), true);
  }
}
