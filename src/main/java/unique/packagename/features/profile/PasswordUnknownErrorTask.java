/*
 * Shows the unknown-error toast on the UI thread after PasswordCallback.onUnexpectedResponse.
 */
package unique.packagename.features.profile;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

final class PasswordUnknownErrorTask implements Runnable {
	final PasswordCallback callback;

	PasswordUnknownErrorTask(PasswordCallback my_profile_activity) {
		callback = my_profile_activity;
	}

	@Override
	public final void run() {
		Toast.makeText(callback.activity.context, callback.activity.getString(R.string.password_unknown_error), Toast.LENGTH_SHORT).show();
	}
}
