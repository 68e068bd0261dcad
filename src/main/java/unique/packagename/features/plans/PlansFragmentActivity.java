/*
 * Hosts a single PlansFragment through the base class's single-fragment setup.
 */
package unique.packagename.features.plans;

import android.support.v4.app.Fragment;

import unique.packagename.SingleFragmentActivity;

public class PlansFragmentActivity extends SingleFragmentActivity {

	@Override
	public final Fragment createFragment() {
		return new PlansFragment();
	}

}
