/*
 * Opens DetailsActivity with the loaded profile as a parcelable extra. A result that carries the
 * same extra key replaces userProfile in MyProfileActivity.onActivityResult.
 */
package unique.packagename.features.profile;

import android.content.Intent;
import android.view.View;

final class DetailsClickListener implements android.view.View.OnClickListener {
	final MyProfileActivity activity;

	DetailsClickListener(MyProfileActivity my_profile_activity) {
		activity = my_profile_activity;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(activity.context, DetailsActivity.class);
		i.putExtra("extraUserProfile",
				activity.userProfile);
		activity.startActivityForResult(i, MyProfileActivity.DETAILS_REQUEST_CODE);
	}
}
