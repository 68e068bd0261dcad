/*
 * Handles messages on the fragment's handler: each case restores the saved list scroll state, then
 * updates the status message from an array of call entries.
 */
package unique.packagename.callslog;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.calllog.CallsLogEntry;

final class CallLogHandler extends Handler {
	private final CallLogFragment	fragment;

	CallLogHandler(CallLogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// Takes the entries array from msg.obj, while case 1 (SHOW_LIST in the fragment) uses
			// the fragment's cached callData instead.
			case 0:
				CallsLogEntry[] callsArray = (CallsLogEntry[]) msg.obj;
				fragment.restoreListState();
				fragment.showCallItems(callsArray);
				break;
			case 1:
				fragment.restoreListState();
				fragment.showCallItems(fragment.callData.entries);
				break;
		}
	}
}
