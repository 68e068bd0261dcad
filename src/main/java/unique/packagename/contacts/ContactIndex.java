/*
 * Groups contact items into sections keyed by the upper-cased first character of each title, in
 * first-seen order, and keeps an array of section letters for lookup by position. currentSections
 * picks either the full map or the filtered map, depending on the filter's state.
 * updateSectionKeys rebuilds the letter array from whichever map is current, under the same lock
 * that guards the count and letter reads.
 */
package unique.packagename.contacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ContactIndex {

	/**
	 * Replaced as a whole, never resized, each time updateSectionKeys runs, so it always matches
	 * the map that was current at that moment.
	 */
	private Character[] sections;
	private Object lock = new Object();

	final LinkedHashMap<Character, ArrayList<ContactItem>> sectionsByLetter = new LinkedHashMap<Character, ArrayList<ContactItem>>();
	ContactIndexFilter filter = new ContactIndexFilter(this);
	LinkedHashMap<Character, ArrayList<ContactItem>> filteredSections = new LinkedHashMap<Character, ArrayList<ContactItem>>(); 

	public ContactIndex(ContactItem[] items) {
		buildSections(items);
	}

	/**
	 * Titles of length zero are skipped, so those items appear in no section. Example: "anna",
	 * "Adam", "bob" give A→[anna, Adam] and B→[bob], in that order.
	 */
	private void buildSections(final ContactItem[] items) {
		for (final ContactItem i : items) {
			final String s = i.getTitle();
			if (s.length() > 0) {
				final char cc = Character.toUpperCase(s.charAt(0));
				final Character c = Character.valueOf(cc);
				final ArrayList<ContactItem> list = sectionsByLetter.get(c);
				if (list != null) {
					list.add(i);
				} else {
					final ArrayList<ContactItem> newList = new ArrayList<ContactItem>();
					newList.add(i);
					sectionsByLetter.put(c, newList);
				}
			}
		}
		// Emptying the filtered map makes currentSections fall back to the full map, unless the
		// filter's query or type is set.
		filter.owner.filteredSections.clear();
		updateSectionKeys();
	}

	/**
	 * Serves the filtered map when it has any entry, when the query is non-empty, or when the type
	 * is nonzero. A filter that matched nothing therefore yields no sections rather than all
	 * contacts.
	 */
	final LinkedHashMap<Character, ArrayList<ContactItem>> currentSections() {
		final ContactIndexFilter f = filter;
		final boolean isFiltered = f.owner.filteredSections.size() > 0 
				|| !"".equals(f.query) || f.type != 0;
		return isFiltered ? filteredSections : sectionsByLetter;
	}

	final void updateSectionKeys() {
		synchronized (lock) {
			sections = new Character[currentSections().size()];
			int idx = 0;
			for (final Character c : currentSections().keySet()) {
				sections[idx] = c;
				++idx;
			}
		}
	}

	public final int getSectionCount() {
		synchronized (lock) {
			return sections.length;
		}
	}

	public final Character getSectionLetter(final int index) {
		synchronized (lock) {
			return sections[index];
		}
	}

	/**
	 * Returns null for a letter that is not a key of the current map.
	 */
	public final ArrayList<ContactItem> getContactsForSection(final Character c) {
		final LinkedHashMap<Character, ArrayList<ContactItem>> sections = currentSections();
		return sections.get(c);
	}
}
