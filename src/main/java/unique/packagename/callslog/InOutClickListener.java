/*
 * Switches the fragment to the all-calls view and then highlights the matching filter button;
 * changeViewType takes care of loading or showing the data.
 */
package unique.packagename.callslog;

import android.view.View;

import com.northeastvoip.ocy.R;

final class InOutClickListener implements View.OnClickListener {
	final CallLogFragment fragment;

	InOutClickListener(CallLogFragment callLogFragment) {

		fragment = callLogFragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.changeViewType(CallLogFragment.CALLS_VIEW);
		fragment.selectFilter(R.id.call_log_filter_in_out);
	}
}
