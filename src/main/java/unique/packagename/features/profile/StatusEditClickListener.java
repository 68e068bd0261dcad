/*
 * Opens the status dialog from MyProfileActivity.showStatusEditDialog when the status field is
 * tapped. The field is passed so the dialog starts from its current text.
 */
package unique.packagename.features.profile;

import android.view.View;
import android.widget.EditText;

import com.jalvatra.settings.AccountSettings;

import unique.packagename.VippieApplication;

final class StatusEditClickListener implements android.view.View.OnClickListener {
	final MyProfileActivity activity;

	StatusEditClickListener(MyProfileActivity my_profile_activity) {
		activity = my_profile_activity;
	}

	@Override
	public final void onClick(View v) {
		AccountSettings accountSettings = VippieApplication.getSettings();
		MyProfileActivity myProfileActivity = activity;
		EditText statusEdit = activity.statusEdit;
		MyProfileActivity.showStatusEditDialog(statusEdit, myProfileActivity);
	}
}
