/*
 * Cancels the profile fetch whenever the progress dialog is dismissed, including from onStop or
 * from a password request. Cancelling a task that has already finished has no effect.
 */
package unique.packagename.features.profile;

import android.content.DialogInterface;

final class ProgressDismissListener implements android.content.DialogInterface.OnDismissListener {
	final MyProfileActivity activity;

	ProgressDismissListener(MyProfileActivity my_profile_activity) {
		activity = my_profile_activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (!(activity.profileTask == null)) {
			activity.profileTask.cancel(true);
		}
	}
}
