/*
 * Runs on the UI thread to give the adapter its new filtered call data, or null, and then sets the
 * message from the adapter's new row count.
 */
package unique.packagename.callslog;

import com.jalvatra.calllog.CallsLogEntry;

final class CursorSwapper implements Runnable {
	final CallLogData	cursor;
	final CallLogFragment fragment;

	CursorSwapper(CallLogFragment callLogFragment,CallLogData cursor) {

		fragment = callLogFragment;
		this.cursor = cursor;
	}

	@Override
	public void run() {
		fragment.callLogAdapter.swapCursor(cursor);
		// showCallItems only counts the entries (the adapter holds the rows).
		fragment.showCallItems(new CallsLogEntry[fragment.callLogAdapter.getCount()]);
	}
}
