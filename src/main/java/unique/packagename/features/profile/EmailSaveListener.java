/*
 * Copies the trimmed email from the dialog into the profile and the visible field. markChanged
 * receives the old value, so it has to run before the assignment overwrites it.
 */
package unique.packagename.features.profile;

import android.view.View;

final class EmailSaveListener implements android.view.View.OnClickListener {
	final MyProfileActivity activity;

	EmailSaveListener(MyProfileActivity my_profile_activity) {
		activity = my_profile_activity;
	}

	@Override
	public final void onClick(View v) {
		String email = activity.emailDialog.emailInput.getText().toString().trim();
		activity.userProfile.markChanged(activity.userProfile.email, email);
		activity.userProfile.email = email;
		activity.emailView.setText(email);
		activity.emailDialog.dismiss();
	}
}
