/*
 * Shows the avatar options dialog, which MyProfileActivity.onCreate builds once, each time the
 * avatar image is tapped.
 */
package unique.packagename.features.profile;

import android.app.AlertDialog;
import android.view.View;

final class AvatarClickListener implements View.OnClickListener {
	final MyProfileActivity activity;
	final AlertDialog dialog;

	AvatarClickListener(MyProfileActivity my_profile_activity, AlertDialog alertdialog) {
		activity = my_profile_activity;
		dialog = alertdialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.show();
	}
}
