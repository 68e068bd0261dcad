/*
 * Call log adapter that takes its behavior from the base adapter and keeps a reference to its
 * owning fragment.
 */
package unique.packagename.callslog;

import android.content.Context;

final class CallLogAdapter extends BaseCallLogAdapter {

	final CallLogFragment fragment;

	CallLogAdapter(CallLogFragment callLogFragment, Context context) {
		super(context);
		fragment = callLogFragment;
	}
}
