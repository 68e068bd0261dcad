/*
 * Holds a query and a contact type for one ContactIndex and rebuilds that index's filtered map
 * from a given section map, keeping only items whose matches call accepts.
 */
package unique.packagename.contacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class ContactIndexFilter {

	final ContactIndex owner;
	String query;
	int type;

	ContactIndexFilter(final ContactIndex owner) {
		this.owner = owner;
		query = "";
		type = 0;
	}

	/**
	 * Sections left with no matching items are dropped. The result is built in a local map and
	 * then copied in, so the owner keeps the same map object.
	 */
	final void applyFilter(final String query, int contactType,
			final LinkedHashMap<Character, ArrayList<ContactItem>> sections) {
		final LinkedHashMap<Character, ArrayList<ContactItem>> filteredSections = new LinkedHashMap<Character, ArrayList<ContactItem>>();
		for (final Map.Entry<Character, ArrayList<ContactItem>> e : sections.entrySet()) {
			final Character c = e.getKey();
			final ArrayList<ContactItem> list = e.getValue();
			final ArrayList<ContactItem> filtered = new ArrayList<ContactItem>();
			for (final ContactItem i : list) {
				if (i.matches(query, contactType)) {
					filtered.add(i);
				}
			}
			if (filtered.size() > 0) {
				filteredSections.put(c, filtered);
			}
		}
		owner.filteredSections.clear();
		owner.filteredSections.putAll(filteredSections);
	}
}
