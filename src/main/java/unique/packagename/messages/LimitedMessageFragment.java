/*
 * Thread list that trims the threads from the superclass's limitMessages to getLimit() entries.
 * After the view is created, it sets the adapter's ThreadsFilter to mode 3. Subclasses change
 * either behavior by overriding getLimit or applyFilterMode.
 */
package unique.packagename.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.northeastvoip.ocy.R;

import java.util.Vector;

import com.jalvatra.messages.MessageThread;

import unique.packagename.messages.widget.ThreadsFilter;
import unique.packagename.messages.widget.ThreadsListAdapter;

/**
 * This fragment implements limitMessages method that limits number of messages
 */

public class LimitedMessageFragment extends MessageThreadsFragment {
	@Override
	public final String getTitle(Context c) {
		return null;
	}

	@Override
	public void onViewCreated(View v, Bundle b) {
		super.onViewCreated(v, b);
		// The filter mode is set only after super.onViewCreated, because the list view must
		// already have its ThreadsListAdapter.
		applyFilterMode();
	}

	protected void applyFilterMode() {
		((ThreadsFilter) ((ThreadsListAdapter) listView.getAdapter()).getFilter()).filterMode = 3;
	}

	@Override
	protected final int getMenuResId() {
		return R.menu.search_msg_no_title;
	}

	@Override
	protected final Vector<MessageThread> limitMessages(int type) {
		Vector<MessageThread> vmt = super.limitMessages(type);
		// A limit of zero or less keeps every thread. With the default of 10, a list of 25 threads
		// is cut to its first 10 by setSize.
		if (getLimit() > 0)
			if (vmt.size() > getLimit())
				vmt.setSize(getLimit());
		return vmt;
	}

	protected int getLimit() {
		return defaultLimit;
	}

	private static int defaultLimit = 10;
}
