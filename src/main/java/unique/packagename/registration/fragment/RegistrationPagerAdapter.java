/*
 * Supplies the two pages of the registration pager: log in at position 0 and sign up at position
 * 1. The sign-up slot holds one of two fragments, chosen by emailMode. All three fragments are
 * created once in the constructor. getItemPosition tells the pager which existing fragment objects
 * keep their place and which must be dropped when that choice changes.
 */
package unique.packagename.registration.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.util.ArrayList;

import unique.packagename.registration.id.LoginFragment;
import unique.packagename.registration.number.RegistrationFragment;

final class RegistrationPagerAdapter extends FragmentStatePagerAdapter
{
	final RegistrationActivity activity;
	ArrayList<Fragment> fragments;
	boolean emailMode = false;
	public RegistrationPagerAdapter(RegistrationActivity activity, FragmentManager fm)
	{
		super(fm);
		fragments = new ArrayList<Fragment>();
		this.activity = activity;
		fragments.add(new LoginFragment());
		fragments.add(new unique.packagename.registration.number.RegistrationFragment());
		fragments.add(new unique.packagename.registration.id.RegistrationFragment());
	}

	/**
	 * There are two titles to match the count of two pages.
	 */
	int[] titleIds = { R.string.registration_log_in, R.string.registration_sign_up };

	@Override
	public Fragment getItem(int i)
	{
		// For example, with i = 1 and emailMode true this returns the id-based
		// RegistrationFragment at index 2; with emailMode false it returns the number-based one at
		// index 1.
		if(i == 1 && emailMode)
			return fragments.get(2);
		else
			return fragments.get(i);
	}

	@Override
	public int getCount() { return (2); }

	@Override
	public int getItemPosition(Object object)
	{
		// -2 and -1 are PagerAdapter's POSITION_NONE and POSITION_UNCHANGED. With emailMode true,
		// the number fragment gets -2 and is removed, the id fragment moves to 1, and the login
		// fragment stays unchanged. With emailMode false the two registration fragments swap these
		// roles.
		int index = -2;
		if(emailMode){
			if(!(object instanceof  unique.packagename.registration.number.RegistrationFragment)){
				if(object instanceof  unique.packagename.registration.id.RegistrationFragment){
					index = 1;
				}
				else{
					index = -1;
				}
			}
		}else{
			if(!(object instanceof  unique.packagename.registration.id.RegistrationFragment)){
				if(object instanceof  unique.packagename.registration.number.RegistrationFragment){
					index = 1;
				}
				else{
					index = -1;
				}
			}
		}
		new StringBuilder("RegistrationActivity: getItemPosition: ").append(index).append(" emailMode: ").append(emailMode);
		Log2.error();
		return index;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return activity.getString(titleIds[position]);
	}
}
