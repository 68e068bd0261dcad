package unique.packagename.messages.widget;

import android.content.Context;
import android.view.View;

/**
 * Renders list of threads with the archived marker shown and without the unread badge.
 *
 */
public final class PlainThreadsListAdapter extends ThreadsListAdapter {

    public PlainThreadsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected final ThreadRowHolder newViewHolder(View row) {
        // Set once when the holder is created; getView never changes these two views for this
        // adapter because hasUnreadBadge returns false.
        ThreadRowHolder viewHolder = super.newViewHolder(row);
        viewHolder.archivedView.setVisibility(View.VISIBLE);
        viewHolder.unreadCount.setVisibility(View.GONE);
        return viewHolder;
    }

    @Override
    protected final boolean hasUnreadBadge() {
        return false;
    }
}
