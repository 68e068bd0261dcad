/*
 * Shows a toast on the UI thread when PasswordCallback reports that the new password equals the
 * old one.
 */
package unique.packagename.features.profile;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

final class PasswordEqualsOldTask implements Runnable {
	final PasswordCallback callback;

	PasswordEqualsOldTask(PasswordCallback my_profile_activity) {
		callback = my_profile_activity;
	}

	@Override
	public final void run() {
		Toast.makeText(callback.activity.context, callback.activity.getString(R.string.new_password_equals_old_error), Toast.LENGTH_SHORT).show();
	}
}
