package unique.packagename.features.profile;

import android.view.View;

/**
 * Reads the trimmed username, switches the dialog into its progress state and starts a
 * UsernameSaveTask thread, keeping the availability request off the UI thread.
 */
final class VippieIdSaveListener implements android.view.View.OnClickListener {
	final MyProfileActivity activity;

	VippieIdSaveListener(MyProfileActivity myProfileActivity) {
		activity = myProfileActivity;
	}

	@Override
	public final void onClick(View v) {
		String newUsername = activity.usernameDialog.idInput.getText().toString().trim();
		activity.usernameDialog.toggleProgress();
		(new Thread(new UsernameSaveTask(activity, newUsername))).start();
	}
}
