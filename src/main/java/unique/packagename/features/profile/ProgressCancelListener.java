/*
 * When the loading dialog is cancelled with Back, any running profile fetch is cancelled, a
 * cancellation toast is shown and the activity finishes, returning its result through finish.
 */
package unique.packagename.features.profile;

import android.content.DialogInterface;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

final class ProgressCancelListener implements android.content.DialogInterface.OnCancelListener {
	final MyProfileActivity activity;

	ProgressCancelListener(MyProfileActivity my_profile_activity) {
		activity = my_profile_activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.profileTask != null) {
			activity.profileTask.cancel(true);
		}

		Log2.debug();
		activity.showToast(activity.getString(R.string.profile_data_canceled));
		activity.finish();
	}
}
