/*
 * Picks the activity's one fragment from the request type in the launching intent:
 * MultiplePickFragment for PICK_MULTIPLE_VIPPIE_NUMBER, and ContactPicker for any other type.
 */
package unique.packagename.contacts;

import android.support.v4.app.Fragment;

import unique.packagename.SingleFragmentActivity;

public class ContactsFragmentActivity extends SingleFragmentActivity {

	@Override
	public final Fragment createFragment() {
		final Fragment fragment;
		if (RequestType.getFromIntent(getIntent()) == RequestType.PICK_MULTIPLE_VIPPIE_NUMBER) {
			fragment = new MultiplePickFragment();
		} else {
			fragment = new ContactPicker();
		}
		return fragment;
	}
}
