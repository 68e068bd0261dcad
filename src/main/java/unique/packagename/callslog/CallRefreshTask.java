/*
 * Posted by CallListener; tells the call log adapter that its data changed, so the list redraws.
 */
package unique.packagename.callslog;

final class CallRefreshTask implements Runnable {
	private final CallListener owner;

	CallRefreshTask(CallListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.callLogAdapter.notifyDataSetChanged();
	}
}
