/*
 * Builds a new EmailDialog for each tap on the email field and stores it on the activity, because
 * EmailSaveListener reads the typed address back through activity.emailDialog.
 */
package unique.packagename.features.profile;

import android.view.View;

import unique.packagename.features.profile.dialogs.EmailDialog;

final class EmailClickListener implements android.view.View.OnClickListener {
	final MyProfileActivity activity;

	EmailClickListener(MyProfileActivity my_profile_activity) {
		activity = my_profile_activity;
	}

	@Override
	public final void onClick(View v) {
		activity.emailDialog = new EmailDialog(activity, activity.emailView);
		EmailDialog emailDialog = activity.emailDialog;
		EmailSaveListener emailSaveListener = new EmailSaveListener(activity);
		emailDialog.okButton.setOnClickListener(emailSaveListener);
		activity.emailDialog.show();
	}
}
