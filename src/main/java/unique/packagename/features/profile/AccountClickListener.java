/*
 * Opens the account screen when the profile's account section is tapped, starting it from the
 * owning profile activity with no extras and without waiting for a result.
 */
package unique.packagename.features.profile;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.recharge.AccountFragmentActivity;

final class AccountClickListener implements android.view.View.OnClickListener {
	final MyProfileActivity activity;

	AccountClickListener(MyProfileActivity my_profile_activity) {
		activity = my_profile_activity;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(activity.context, AccountFragmentActivity.class);
		activity.startActivity(i);
	}
}
