/*
 * Supplies the contacts, messages and calls log pages, in that order, to a
 * FragmentPagerAdapter-backed pager, along with their titles and icon resources for a
 * PagerSlidingTabStrip. A list of fragments tracks the instances actually in use, and the calls
 * log fragment is also kept in its own field, exposed through getCallLogFragment.
 */
package unique.packagename.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.northeastvoip.ocy.R;

import java.util.ArrayList;

import unique.packagename.TitleProvider;
import unique.packagename.callslog.CallLogFragment;
import unique.packagename.contacts.ContactPicker;
import unique.packagename.messages.MessageThreadsFragment;

/**
 * Адаптер страниц с вкладками контактов, сообщений и журнала звонков.
 */
final class TabsPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider{
	final TabsFragmentActivity host;
	/**
	 * Indexed by page position 0 to 2, like titles and iconIds; getCount is fixed at 3, so all
	 * three must keep that length.
	 */
	ArrayList<TitleProvider> fragments = new ArrayList<TitleProvider>();
	String[] titles = new String[] { "Contacts", "Messages", "Calls Log" };
	int[] iconIds = new int[] { R.drawable.contacts_tab_selector, R.drawable.messages_tab_selector, R.drawable.callslog_tab_selector };
	/**
	 * All three fragments are created up front; instantiateItem puts in their place any that the
	 * fragment manager restored.
	 */
	public TabsPagerAdapter(TabsFragmentActivity activity, FragmentManager fm) {
		super(fm);
		this.host = activity;
		/** Заносятся странички */
		fragments.add(new ContactPicker());
		fragments.add(new MessageThreadsFragment());
		callLogFragment = new CallLogFragment();
		fragments.add(callLogFragment);
	}
	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class returns a fragment the FragmentManager already holds for this position,
		// such as after a restore, and calls getItem only when there is none; storing the result
		// keeps the list and callLogFragment pointing at the attached instance.
		Object item = super.instantiateItem(container, position);
		fragments.set(position, (TitleProvider) item);
		if (item instanceof CallLogFragment) {
			callLogFragment = (CallLogFragment) item;
		}
		return item;
	}
	@Override
	public int getCount() {
		return 3;
	}
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
    @Override
    public int getPageIconResId(int paramInt) {
      return iconIds[paramInt];
    }
    protected CallLogFragment callLogFragment;
    public CallLogFragment getCallLogFragment() {
		return callLogFragment;
	}
}
