/*
 * Shows the password-changed toast on the UI thread. PasswordCallback.onPasswordChanged queues it.
 */
package unique.packagename.features.profile;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

final class PasswordChangedTask implements Runnable {
	final PasswordCallback callback;

	PasswordChangedTask(PasswordCallback my_profile_activity) {
		callback = my_profile_activity;
	}

	@Override
	public final void run() {
		Toast.makeText(callback.activity.context, callback.activity.getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
	}
}
