/*
 * Shows a single ProfileListFragment, which it supplies to SingleFragmentActivity from
 * createFragment.
 */
package unique.packagename.settings.profile;

import android.support.v4.app.Fragment;

import unique.packagename.SingleFragmentActivity;

public class SettingsProfileActivity extends SingleFragmentActivity {

	@Override
	public final Fragment createFragment() {
		return new ProfileListFragment();
	}

}
