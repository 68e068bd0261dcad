/*
 * Applies the username availability response on the UI thread. 200 accepts the name: the field
 * shows it, id editing is locked, the profile is marked changed and the dialog closes. 408 puts an
 * in-use hint into the dialog, while 405 and every other value show a toast; these branches toggle
 * the dialog's progress back so the user can retry.
 */
package unique.packagename.features.profile;

import com.northeastvoip.ocy.R;

import unique.packagename.features.profile.dialogs.VippieIdDialog;

final class UsernameUpdateTask implements Runnable {
	final String code;

	final String username;
	final MyProfileActivity activity;

	UsernameUpdateTask(MyProfileActivity activity, String code, String login) {
		this.activity = activity;
		this.code = code;
		this.username = login;
	}

	@Override
	public final void run() {
		// Each check calls equals on the constant, so a null response falls through to the
		// unexpected-error branch.
		if ("408".equals(code)) {
			VippieIdDialog usernameDialog = activity.usernameDialog;
			String error = usernameDialog.activity.getString(R.string.set_username_already_in_use_please_choose_another);
			usernameDialog.hintView.setText(error);
			activity.usernameDialog.toggleProgress();
		} else if ("405".equals(code)) {
			String error = activity.getString(R.string.set_username_server_error_try_again_later);
			activity.showToast(error);
			activity.usernameDialog.toggleProgress();
		} else if ("200".equals(code)) {
			activity.vippieIdView.setText(username);
			activity.disableVippieIdEditing();
			activity.userProfile.markChanged(
					activity.userProfile.username, username);
			activity.userProfile.username = username;
			activity.usernameDialog.dismiss();
		} else {
			String error = activity.getString(R.string.set_username_unexpected_error_try_again_later);
			activity.showToast(error);
			activity.usernameDialog.toggleProgress();
		}
	}
}
