/*
 * On every change of a LinearListView's adapter, drops all its child views and asks the adapter
 * for a new view per position, never passing one back for reuse.
 */
package unique.packagename.widget;

import android.database.DataSetObserver;

/**
 * Rebuilds a LinearListView's rows from its adapter whenever the adapter's data changes.
 */
final class AdapterDataObserver extends DataSetObserver
{
	private final LinearListView list;
	private final LinearListView parent;

	AdapterDataObserver(LinearListView list, LinearListView parent)
	{
		this.list = list;
		this.parent = parent;
	}

	@Override
	public void onChanged()
	{
		list.removeAllViews();
		// An empty adapter leaves the list with no children.
		for (int i = 0; i < list.adapter.getCount(); i++)
		{
			list.addView(list.adapter.getView(i, null, parent));
		}
	}
}
