package unique.packagename.messages.groupchat;

import android.support.v4.app.Fragment;

import unique.packagename.SingleFragmentActivity;

/**
 * Hosts the "groups in common" list.
 */
public class CommonGroupsActivity extends SingleFragmentActivity
{
	@Override
	public final Fragment createFragment()
	{
		return new CommonGroupsFragment();
	}
}
