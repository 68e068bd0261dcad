/*
 * Creates a new VippieIdDialog for each tap and stores it on the activity, where
 * VippieIdSaveListener and UsernameUpdateTask reach it. It then attaches the save listener to the
 * OK button and shows the dialog.
 */
package unique.packagename.features.profile;

import android.view.View;

import com.jalvatra.log.Log2;

import unique.packagename.features.profile.dialogs.VippieIdDialog;

final class VippieIdOpenListener implements android.view.View.OnClickListener {
	final MyProfileActivity activity;

	VippieIdOpenListener(MyProfileActivity myProfileActivity) {
		activity = myProfileActivity;
	}

	@Override
	public final void onClick(View v) {
		Log2.debug();
		activity.usernameDialog = new VippieIdDialog(activity);
		VippieIdDialog usernameDialog = activity.usernameDialog;
		VippieIdSaveListener usernameDialogSaveListener = new VippieIdSaveListener(activity);
		usernameDialog.okButton.setOnClickListener(usernameDialogSaveListener);
		activity.usernameDialog.show();
	}
}
