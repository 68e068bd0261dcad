/*
 * Merges the two calls shown in the bar. It needs more than one call, then picks one call whose
 * user starts with "88881" and one whose user does not, and passes the second call's id plus both
 * remote URIs to mergeCalls.
 */
package unique.packagename.calling;

import android.view.View;

import com.jalvatra.sip.SipCall;

import java.util.Iterator;

final class MergeClickListener
	implements View.OnClickListener
{
	final CallBarFragment fragment;

	MergeClickListener(CallBarFragment paramCallBarFragment)
	{
		this.fragment = paramCallBarFragment;
	}

	public final void onClick(View paramView)
	{
		if (this.fragment.calls.values().size() > 1)
		{
			SipCall localSipCall1 = null;
			SipCall localSipCall2 = null;
			Iterator localIterator = this.fragment.calls.values().iterator();
			while (localIterator.hasNext())
			{
				SipCall localSipCall = (SipCall)localIterator.next();
				if (localSipCall.getRemoteUri().user.startsWith("88881"))
				{
					localSipCall2 = localSipCall;
					continue;
				}
				localSipCall1 = localSipCall;
			}
			// The host activity must be a CallGroupChatActivity or the cast throws. With several
			// calls of one kind, the last one iterated is used.
			if ((localSipCall1 != null) && (localSipCall2 != null))
				((CallGroupChatActivity)this.fragment.getActivity()).mergeCalls(localSipCall1.getCallId(), localSipCall1.getRemoteUri(), localSipCall2.getRemoteUri());
		}
	}
}
