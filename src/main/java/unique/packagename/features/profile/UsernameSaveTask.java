/*
 * Runs on the worker thread that VippieIdSaveListener starts. It calls
 * ProfileApi.requestUsernameAvailability and hands the response code to UsernameUpdateTask through
 * runOnUiThread, because that task changes views.
 */
package unique.packagename.features.profile;

import com.jalvatra.log.Log2;

final class UsernameSaveTask implements Runnable {
	final String username;
	final MyProfileActivity activity;

	UsernameSaveTask(MyProfileActivity activity, String login) {
		this.activity = activity;
		this.username = login;
	}

	@Override
	public final void run() {
		Log2.debug();

		ProfileApi profileApi = new ProfileApi();
		String response = ProfileApi.requestUsernameAvailability(username);
		new StringBuilder("response for login: ").append(username).append(": ").append(response);
		Log2.debug();
		activity.runOnUiThread(new UsernameUpdateTask(activity, response, username));
	}
}
