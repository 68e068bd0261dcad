/*
 * Supplies the pages of the forward-recipient picker. The constructor builds one fragment per
 * ForwardTab up front, in enum order, and the pager then reads them by position through getItem
 * and labels them through getPageTitle. The recent and group tabs are told to act as recipient
 * pickers. The contacts tab gets the extras of the intent that MessageThreadsFragment builds for
 * the activity.
 */
package unique.packagename.messages.forward;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;

import unique.packagename.BaseScreenFragment;
import unique.packagename.TitleProvider;
import unique.packagename.messages.MessageThreadsFragment;
import unique.packagename.ui.MainFontSpan;
import com.jalvatra.log.Log2;

final class ForwardPagerAdapter extends FragmentPagerAdapter
{
	final ForwardRecipientPickerActivity activity;
	ArrayList<TitleProvider> fragments = new ArrayList<TitleProvider>();

	public ForwardPagerAdapter(final ForwardRecipientPickerActivity activity, final FragmentManager fragmentManager)
	{
		super(fragmentManager);
		this.activity = activity;
		createFragments();
	}

	@Override
	public final Fragment getItem(final int position)
	{
		// Fragments are created once in the constructor, so a position returns the same instance
		// on every call; the list follows ForwardTab order, as getPageTitle does.
		return (Fragment) fragments.get(position);
	}

	@Override
	public final int getCount()
	{
		return ForwardTab.values().length;
	}

	@Override
	public final CharSequence getPageTitle(final int position)
	{
		// The title is the tab's string resource, wrapped in a MainFontSpan that covers the whole
		// text.
		SpannableString ss = new SpannableString(activity.getString(ForwardTab.values()[position].getTitleId()));
		ss.setSpan(new MainFontSpan(), 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return ss;
	}

	private void createFragments()
	{
		for (ForwardTab tab : ForwardTab.values())
		{
			try
			{
				// Uses the class's no-argument constructor; if that fails, the error is logged and
				// the tab gets no fragment.
				BaseScreenFragment fragment = (BaseScreenFragment) tab.getClazz().newInstance();

				switch (tab)
				{
					case TAB_CONTACTS:
						Bundle contactsBundle = MessageThreadsFragment.getActivityIntent(activity).getExtras();
						fragment.setArguments(contactsBundle);
						break;
					case TAB_RECENT:
					case TAB_GC:
						Bundle recentUnlimitedBundle = new Bundle();
						recentUnlimitedBundle.putBoolean("pick_recipient", true);
						fragment.setArguments(recentUnlimitedBundle);
						break;
				}

				fragments.add(fragment);
			}
			catch (InstantiationException e)
			{
				Log2.info(e);
			}
			catch (IllegalAccessException e)
			{
				Log2.info(e);
			}
		}
	}
}
