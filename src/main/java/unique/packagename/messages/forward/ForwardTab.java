/*
 * Lists the forward picker's tabs in display order, each pairing a title string resource with the
 * fragment class that ForwardPagerAdapter creates for it; reordering the constants reorders the
 * pages.
 */
package unique.packagename.messages.forward;

import com.northeastvoip.ocy.R;

import unique.packagename.TitleProvider;
import unique.packagename.contacts.ContactsFragmentDefault;
import unique.packagename.messages.LimitedMessageFragment;
import unique.packagename.messages.UnlimitedMessageFragment;

public enum ForwardTab
{
	TAB_RECENT(R.string.forward_tab_recent, LimitedMessageFragment.class), TAB_GC(R.string.forward_tab_gc, UnlimitedMessageFragment.class),
	TAB_CONTACTS(R.string.forward_tab_contact, ContactsFragmentDefault.class);

	private final int titleId;
	/**
	 * ForwardPagerAdapter creates this class reflectively and casts it, so it needs an accessible
	 * no-argument constructor and must be a BaseScreenFragment.
	 */
	private final Class<? extends TitleProvider> clazz;

	private ForwardTab(final int titleId, final Class<? extends TitleProvider> clazz)
	{
		this.titleId = titleId;
		this.clazz = clazz;
	}

	public final int getTitleId()
	{
		return titleId;
	}

	public final Class<? extends TitleProvider> getClazz()
	{
		return clazz;
	}
}
