/*
 * Forwards SIP call-change callbacks to the fragment's handler, which then refreshes the call log
 * list.
 */
package unique.packagename.callslog;

import com.jalvatra.sip.SipListener;

final class CallListener implements SipListener {
	final CallLogFragment owner;

	CallListener(CallLogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCallsChanged() {
		owner.handler.post(new CallRefreshTask(this));
	}
}
