/*
 * Opens a new PasswordDialog on each tap of the password field. The visible flag is the status
 * last applied by PasswordStateTask, or true after PasswordSetSuccessTask, and is passed to the
 * dialog unchanged.
 */
package unique.packagename.features.profile;

import android.view.View;

import unique.packagename.features.profile.dialogs.PasswordDialog;

final class PasswordDialogClickListener implements android.view.View.OnClickListener {
	final boolean visible;
	final MyProfileActivity activity;

	PasswordDialogClickListener(MyProfileActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public final void onClick(View v) {
		activity.passwordDialog = new PasswordDialog(activity, visible, activity.passwordManager);
		activity.passwordDialog.show();
	}
}
