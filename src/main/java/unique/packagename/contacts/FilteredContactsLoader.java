/*
 * Builds a list row for each contact that has at least one number matching the number filter. A
 * first pass over the repository's contacts counts matches to size an array, and a second fills
 * it. Each match is then taken from the pool, bound to the selection handler and appended to the
 * given list in repository order.
 */
package unique.packagename.contacts;

import com.jalvatra.account.Account2;

import java.util.List;

import unique.packagename.VippieApplication;

final class FilteredContactsLoader implements ContactListChangeListener {
	
	private ContactItemPool pool;
	private ContactSelectionHandler selectionHandler;

	public FilteredContactsLoader(ContactSelectionHandler selectionHandler, ContactItemPool pool) {
		this.pool = pool;
		this.selectionHandler = selectionHandler;
	}

	@Override
	public final void onContactListChanged(List<ContactItem> items, int numberFilter) {
		Account2[] contacts = VippieApplication.getContactDirectory().getAccounts();
		int count = 0;
		for (Account2 contact : contacts) {
			if (matchesFilter(contact, numberFilter)) {
				count++;
			}
		}
		Account2[] filtered = new Account2[count];
		count = 0;
		for (Account2 contact : contacts) {
			if (matchesFilter(contact, numberFilter)) {
				filtered[count++] = contact;
			}
		}
		for (int i = 0; i < filtered.length; i++) {
			final ContactItem item = pool.obtain(filtered[i], this.selectionHandler);
			items.add(item);
		}
	}

	
	/**
	 * A contact with zero matching numbers is left out.
	 */
	private static boolean matchesFilter(Account2 contact, int numberFilter) {
		int num = ContactNumberUtil.countMatching(contact, numberFilter);
		return num > 0;
	}
}
