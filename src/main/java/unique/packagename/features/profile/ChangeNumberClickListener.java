/*
 * Tapping the phone number replaces the activity's whole content with a new ChangeNumberFragment.
 */
package unique.packagename.features.profile;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import unique.packagename.registration.number.ChangeNumberFragment;

final class ChangeNumberClickListener implements View.OnClickListener {
	final MyProfileActivity activity;

	ChangeNumberClickListener(MyProfileActivity my_profile_activity) {
		activity = my_profile_activity;
	}

	@Override
	public final void onClick(View v) {
		ChangeNumberFragment changeNumberFragment = new ChangeNumberFragment();
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The tag has to match the lookup in MyProfileActivity.onBackPressed, which uses it to
		// find this fragment and intercept Back while the fragment is attached.
		ft.replace(android.R.id.content, changeNumberFragment,
				ChangeNumberFragment.class.getSimpleName());
		ft.commit();
	}
}
