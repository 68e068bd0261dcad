/*
 * Filters the adapter's thread list by a mode and a name prefix, then publishes the result as the
 * adapter's visible threads and refreshes the view. A constraint of a colon plus a number sets the
 * mode, and any other constraint sets the prefix text. Both persist across calls, so either can
 * change without clearing the other.
 */
package unique.packagename.messages.widget;

import android.widget.Filter;

import com.jalvatra.messages.MessageThread;

import java.util.Vector;

import org.apache.commons.lang.math.NumberUtils;

public final class ThreadsFilter extends Filter {

    final ThreadsListAdapter adapter;

    public int filterMode = 1; // 1 all, 2 internal only, 3 non-internal only
    String filterText = "";

    public ThreadsFilter(ThreadsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        String c = constraint.toString();

        // Example: ":2" switches to internal-only threads yet keeps the previous prefix text,
        // which still filters names because the constraint is not empty.
        if (c.startsWith(":") && NumberUtils.isNumber(c.substring(1))) {
            filterMode = Integer.valueOf(c.substring(1));
        } else {
            filterText = c;
        }

        Vector<MessageThread> newlist = new Vector<MessageThread>();

        // With no constraint and mode 1 the full list is passed on unfiltered, as the same
        // collection object the adapter holds.
        if (constraint.length() == 0 && filterMode == 1) {
            results.values = adapter.allThreads;
            results.count = adapter.allThreads.size();

        } else {
            for (final MessageThread mt : adapter.allThreads) {
                boolean add = true;
                // A mode with no matching case keeps every thread.
                switch (filterMode) {
                    case 1:
                        break;
                    case 2:
                        if (!mt.isInternal()) {
                            add = false;
                        }
                        break;
                    case 3:
                        if (!mt.isInternal()) {
                            break;
                        }
                        add = false;
                        break;
                }

                if (add) {
                    if (c.length() == 0 || mt
                            .getDisplayName(adapter.context).toLowerCase()
                            .startsWith(filterText.toLowerCase())) {
                        newlist.add(mt);
                    }
                }

            }

            results.values = newlist;
            results.count = newlist.size();
        }

        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        adapter.visibleThreads = (Vector<MessageThread>) results.values;
        adapter.notifyDataSetChanged();
    }
}
