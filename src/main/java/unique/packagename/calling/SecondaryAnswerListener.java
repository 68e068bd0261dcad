/*
 * Bound to the secondary audio button, which updateSecondaryControls shows only for incoming calls
 * still in the early stage. The call is captured when the listener is built.
 */
package unique.packagename.calling;

import android.view.View;

import com.jalvatra.sip.SipCall;

/**
 * Answers the captured call without video.
 */
final class SecondaryAnswerListener
  implements View.OnClickListener
{
  final CallBarFragment fragment;
  final SipCall call;

  SecondaryAnswerListener(CallBarFragment paramCallBarFragment, SipCall paramSipCall)
  {
    this.fragment = paramCallBarFragment;
    this.call = paramSipCall;
  }

  public final void onClick(View paramView)
  {
    this.fragment.host.answerCall(this.call.getCallId(), false);
  }
}
