/*
 * Shows a short communication-error toast on the UI thread. PasswordCallback.onRequestError queues
 * it through runOnUiThread.
 */
package unique.packagename.features.profile;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

final class CommunicationErrorTask implements Runnable {
	final PasswordCallback callback;

	CommunicationErrorTask(PasswordCallback my_profile_activity) {
		callback = my_profile_activity;
	}

	@Override
	public final void run() {
		Toast.makeText(callback.activity.context, callback.activity.getString(R.string.password_communication_error), Toast.LENGTH_SHORT).show();
	}
}
