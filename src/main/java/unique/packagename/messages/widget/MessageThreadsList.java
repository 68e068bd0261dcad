/*
 * A ListView that creates its ThreadsListAdapter at construction and feeds it threads, typing
 * states and an avatar callback by writing the adapter's fields directly. setEntries copies the
 * threads, sorts them by date and shows all of them, while filter2 narrows what is shown through
 * the adapter's filter. Detaching from the window clears the listeners, the adapter's references
 * and the adapter itself, so no other method should be called afterwards.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.Filter;
import android.widget.ListView;

import com.jalvatra.account.Account2;
import com.jalvatra.messages.MessageThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import unique.packagename.messages.TypingEntry;
import unique.packagename.util.BitmapCallback;

public class MessageThreadsList extends ListView {

	public ThreadsListAdapter adapter;

	public MessageThreadsList(Context context) {
		super(context);
		initAdapter(context);
	}

	public MessageThreadsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter(context);
	}

	private void initAdapter(Context context) {
		this.adapter = this.createAdapter(context);
		this.setAdapter(this.adapter);
	}

	@NonNull
	protected ThreadsListAdapter createAdapter(Context context) {
		return new ThreadsListAdapter(context);
	}

	public void setEntries(Vector<MessageThread> entries) {
		this.adapter.allThreads = new Vector<>(entries.size());
		for (MessageThread messageThread : entries) {
			this.adapter.allThreads.add(messageThread);
		}
		// Sorting the copy leaves the caller's vector order untouched; the visible list is then
		// reset to all threads, which drops any filter.
		Collections.sort(this.adapter.allThreads, new ThreadsDateComparator(this.adapter));
		this.adapter.visibleThreads = this.adapter.allThreads;
		this.adapter.notifyDataSetChanged();
	}

	public void setImageReadyCallback(BitmapCallback<Account2> callback) {
		if (this.adapter != null) {
			this.adapter.avatarCache = callback;
		}
	}

	public final void filter2(String s, Filter.FilterListener filterListener) {
        this.adapter
                .getFilter()
                .filter(s, filterListener);
	}

	@Override protected void onDetachedFromWindow() {
		this.setOnItemClickListener(null);
		this.setOnItemLongClickListener(null);
		this.setOnItemSelectedListener(null);
		this.setAdapter(null);
		this.adapter.allThreads = null;
		this.adapter.visibleThreads = null;
		this.adapter.context = null;
		this.adapter.inflater = null;
		this.adapter.avatarCache = null;
		this.adapter = null;
		super.onDetachedFromWindow();
	}

	public void setTypingList(ArrayList<TypingEntry> typingStates) {
		this.adapter.typingStates = typingStates;
	}
}
