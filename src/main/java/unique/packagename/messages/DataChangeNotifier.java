package unique.packagename.messages;

import com.jalvatra.sip.SipListener2;

/**
 * Refreshes the fragment's list adapter on the UI thread when data changes are reported.
 */

final class DataChangeNotifier implements SipListener2 {
	DataChangeNotifier(MessageThreadsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPresenceChanged() {
		// onPresenceChanged may arrive off the UI thread, so the adapter refresh is posted to the
		// fragment's handler.
		fragment.handler.post(new Runnable() {
			@Override
			public final void run() {
				fragment.listView.adapter
						.notifyDataSetChanged();
			}
		});
	}

	final MessageThreadsFragment fragment;
}
