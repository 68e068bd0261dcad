package unique.packagename.callslog;

final class CursorSwapper implements Runnable {
	final CallLogData	cursor;
	final CallLogFragment fragment;

	CursorSwapper(CallLogFragment callLogFragment,CallLogData cursor) {

		fragment = callLogFragment;
		this.cursor = cursor;
	}

	@Override
	public void run() {
		// Posted through runOnUiThread so the adapter is only changed on the main thread.
		fragment.callLogAdapter.swapCursor(cursor);
	}
}
