/*
 * Panel tap handler that removes disconnected calls from the fragment's map through the iterator,
 * avoiding ConcurrentModificationException. It then asks the host to switch to the other call, and
 * it does not redraw the views itself.
 */
package unique.packagename.calling;

import android.view.View;

import com.jalvatra.sip.SipCall;

import java.util.Iterator;

final class HangupAllListener
	implements View.OnClickListener
{
	final CallBarFragment fragment;

	HangupAllListener(CallBarFragment paramCallBarFragment)
	{
		this.fragment = paramCallBarFragment;
	}

	public final void onClick(View paramView)
	{
		Iterator localIterator = this.fragment.calls.values().iterator();
		while (localIterator.hasNext())
			if (((SipCall)localIterator.next()).isDisconnected())
				localIterator.remove();
		this.fragment.host.switchToOtherCall();
	}
}
