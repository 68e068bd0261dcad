/*
 * Hosts ContactShareFragment as its single screen; the fragment reads this activity's intent
 * extras.
 */
package unique.packagename.contacts.vcard;

import android.support.v4.app.Fragment;

import unique.packagename.SingleFragmentActivity;

public class CreateVcardFromContactActivity extends SingleFragmentActivity
{
	@Override
	public final Fragment createFragment()
	{
		return new ContactShareFragment();
	}
}
