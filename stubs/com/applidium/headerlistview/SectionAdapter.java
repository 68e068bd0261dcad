// Stand-in for HeaderListView's SectionAdapter (applidium HeaderListView, not on Maven Central):
// a list adapter over sections of rows, each section led by its header row.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter {

	public abstract int numberOfSections();

	public abstract int numberOfRows(int section);

	public abstract View getRowView(int section, int row, View convertView);

	public abstract Object getRowItem(int section, int row);

	public boolean hasSectionHeaderView() {
		return false;
	}

	public View getSectionHeaderView(int section, View convertView) {
		return null;
	}

	public int getRowViewTypeCount() {
		return 1;
	}

	public int getRowItemViewType(int section, int row) {
		return 0;
	}

	public int getSectionHeaderViewTypeCount() {
		return 0;
	}

	private int headers() {
		return hasSectionHeaderView() ? 1 : 0;
	}

	@Override
	public final int getCount() {
		int count = 0;
		for (int s = 0; s < numberOfSections(); s++) {
			count += numberOfRows(s) + headers();
		}
		return count;
	}

	/** Section of a flat position, header rows included. */
	public final int getSection(int position) {
		int s = 0;
		for (; s < numberOfSections(); s++) {
			int size = numberOfRows(s) + headers();
			if (position < size) {
				return s;
			}
			position -= size;
		}
		return s;
	}

	/** Row of a flat position inside its section; -1 for the section header. */
	public final int getRowInSection(int position) {
		for (int s = 0; s < numberOfSections(); s++) {
			int size = numberOfRows(s) + headers();
			if (position < size) {
				return position - headers();
			}
			position -= size;
		}
		return -1;
	}

	@Override
	public final Object getItem(int position) {
		int row = getRowInSection(position);
		return row < 0 ? null : getRowItem(getSection(position), row);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		return getRowViewTypeCount() + getSectionHeaderViewTypeCount();
	}

	@Override
	public final int getItemViewType(int position) {
		int row = getRowInSection(position);
		return row < 0 ? getRowViewTypeCount() : getRowItemViewType(getSection(position), row);
	}

	@Override
	public boolean isEnabled(int position) {
		return getRowInSection(position) >= 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSection(position);
		int row = getRowInSection(position);
		return row < 0 ? getSectionHeaderView(section, convertView) : getRowView(section, row, convertView);
	}
}
