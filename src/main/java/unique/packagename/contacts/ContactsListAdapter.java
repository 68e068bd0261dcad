package unique.packagename.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import unique.packagename.util.Stopwatch;

import java.util.ArrayList;
import java.util.List;

public final class ContactsListAdapter extends com.applidium.headerlistview.SectionAdapter implements ContactSelectionListener2 {

	private final LayoutInflater inflater;
	private Context context;
	String filterPattern;
	int filterMode = 0;
	protected boolean rebuildNeeded = false;
	ContactIndex index;
	long[] selectedIds;
	boolean selectable;
	boolean compact = true;
	// Registered row classes; the index of a class is its view type
	final List<Class<? extends ContactItem>> rowTypes = new ArrayList<Class<? extends ContactItem>>(10);
	/**
	 * Passed to each row view as the row limit; MAX_VALUE means no limit.
	 */
	int rowLimit = Integer.MAX_VALUE;

	/** Initialises fields */
	public ContactsListAdapter(final Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final long getItemId(int position) {
		// A position equal to getCount() passes this check, so getItem must handle it.
		if (position > this.getCount()) {
			return 0;
		}
		Object itemObject = this.getItem(position);
		if (itemObject == null) {
			return 0;
		} else if (itemObject instanceof ContactItem) {
			// Return the ID of the underlying contact account
			return ((ContactItem) itemObject).getId();
		} else {
			// For everything else, fall back on hash code
			return itemObject.hashCode();
		}
	}

	@Override
	public final boolean hasStableIds() {
		// Ids come from the contact ids, so they stay stable while the rows are rebuilt.
		return true;
	}

	final boolean applyFilter() {
		boolean rv;
		if (this.index != null) {
			final Stopwatch filterTime = new Stopwatch("filter pattern set").start();
			final ContactIndex index = this.index;
			final String filterPattern = this.filterPattern;
			final int filterMode = this.filterMode;
			final ContactIndexFilter filter = index.filter;
			final String query = filterPattern == null ? "" : filterPattern;
			// An empty query with mode 0 resets all rows and drops the filtered sections, so the
			// full lists are shown.
			if ("".equals(query) && (filterMode == 0)) {
				final boolean needsClear = "".equals(filter.query) ? false : true;
				if (needsClear) {
					for (final ArrayList<ContactItem> list : filter.owner.filteredSections.values())
						for (final ContactItem item : list) {
							item.matches("", filter.type);
						}
				}
				filter.owner.filteredSections.clear();
			} else {
				// The narrower rescan over filtered sections runs only when the new query extends
				// the old one in the same mode with a different word count; other changes rescan
				// the full sections.
				final boolean needsRescan = (!filter.query.equals("")) && (query.startsWith(filter.query))
						&& (filterMode == filter.type)
						&& (filter.query.split(" ").length != query.split(" ").length);
				if (needsRescan) {
					filter.applyFilter(query, filterMode, filter.owner.filteredSections);
				} else {
					filter.applyFilter(query, filterMode, filter.owner.sectionsByLetter);
				}
			}
			// The query and mode are saved so the next call can compare against them.
			filter.query = query;
			filter.type = filterMode;

			index.updateSectionKeys();
			filterTime.stop().log();
			rv = true;
		} else {
			rv = false;
		}
		return rv;
	}

	public final boolean isFiltered() {
		return this.filterMode == 1;
	}

	public final void requestRebuild() {
		this.rebuildNeeded = true;
	}

	/** Returns the number of sections. */
	@Override
	public final int numberOfSections() {
		return this.index == null ? 0 : this.index.currentSections().size();
	}

	/** Returns the row count of the given section. */
	@Override
	public final int numberOfRows(final int section) {
		int sectionCount = 0;
		if ((this.index != null) && (this.index.getSectionCount() > section)) {
			final Character key = this.index.getSectionLetter(section);
			sectionCount = this.index.getContactsForSection(key).size();
		}
		return sectionCount;
	}

	/**
	 * Returns the view for a given row in a given section.
	 * 
	 * @param section and row to retrieve the view for.
	 * @param convertView A previously instantiated View for this row that has been discarded, to avoid recreating it.
	 * @return The view for this row.
	 */
	@Override
	public final View getRowView(final int section, final int row, final View convertView) {
		final ContactItem item = (ContactItem) this.getRowItem(section, row);
		if (this.selectable && (this.selectedIds != null)) {
			final long value = item.getId();
			boolean found = false;
			for (final long lng : this.selectedIds) {
				if (lng == value) {
					found = true;
					break;
				}
			}
			item.setSelectedState(found);
		}
		if (this.rebuildNeeded) {
			// The result is ignored; it runs only while a rebuild is pending.
			item.isHeader();
		}

		final Context context = this.context;
		final LayoutInflater inflater = this.inflater;
		final boolean multiSelect = this.selectable;
		final int limit = this.rowLimit;
		int position = 0;
		// Flat position counts every earlier section's rows plus one header for each section. For
		// example, section 2, row 0, after sections of 3 and 4 rows, gives 3+1+4+1+0+1 = 10.
		for (int s = 0; s < section; s++) {
			int rowCount = numberOfRows(s);
			position += rowCount;
			// one more for the section header
			position++;
		}
		final View view = item.newView(context, inflater, convertView, multiSelect, limit, position + (row + 1), this.compact);
		item.bind(this);
		return view;
	}

	/** Inflates and returns a view for the given section's header. */
	@Override
	public final View getSectionHeaderView(final int section, final View convertView) {
		final View view;
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.header_row, null);
		} else {
			view = convertView;
		}
		final TextView text = (TextView) view.findViewById(R.id.text);
		final Character key = this.index.getSectionLetter(section);
		text.setText(key.toString());
		return view;
	}

	/** Returns the item for the given row in the given section */
	@Override
	public final Object getRowItem(int section, int row) {
		final Character key = this.index.getSectionLetter(section);
		return this.index.getContactsForSection(key).get(row);
	}

	@Override
	public final boolean hasSectionHeaderView() {
		return true;
	}

	@Override
	public final int getRowViewTypeCount() {
		return this.rowTypes.size();
	}

	@Override
	public final int getRowItemViewType(int section, int row) {
		final ContactItem item = (ContactItem) this.getRowItem(section, row);
		// The view type is the index of the row's class among the registered types, so each row
		// class must be registered first.
		final int index = this.rowTypes.indexOf(item.getClass());
		if (index < 0) {
			throw new IllegalStateException(String.format("Type not registered! %s", item.getClass()));
		}
		return index;
	}

	@Override
	public final int getSectionHeaderViewTypeCount() {
		return 1;
	}

	/**
	 * {@inheritDoc} Stores the checked state of the row and unchecks all other rows.
	 */
	@Override
	public final void onSelectionChanged(final boolean isSelected, int position) {
		int section = getSection(position);
		int row = this.getRowInSection(position);
		final ContactListRow item = (ContactListRow) this.getRowItem(section, row);
		item.checked = isSelected;
		// Acts as single choice: every other row is unchecked.
		this.setSelected(item);
	}
	
	public final void setSelected(ContactListRow item) {
		for (int section = 0; section < this.numberOfSections(); section++) {
			for (int row = 0; row < this.numberOfRows(section); row++) {
				ContactListRow check = (ContactListRow) this.getRowItem(section, row);
				// A null item unchecks all rows.
				if ((item == null) || (!item.equals(check))) {
					check.checked = false;
				}
			}
		}
		this.notifyDataSetChanged();
	}
}
