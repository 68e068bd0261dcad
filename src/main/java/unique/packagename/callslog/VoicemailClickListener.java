/*
 * Switches the fragment to the voicemail view, which needs no loader, and then highlights the
 * voicemail filter button to match the new view.
 */
package unique.packagename.callslog;

import android.view.View;

import com.northeastvoip.ocy.R;

final class VoicemailClickListener implements View.OnClickListener {
	final CallLogFragment fragment;

	VoicemailClickListener(CallLogFragment callLogFragment) {

		fragment = callLogFragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.changeViewType(CallLogFragment.VOICEMAIL_VIEW);
		fragment.selectFilter(R.id.call_log_filter_voicemail);
	}
}
