/*
 * A thread list that differs from MessageThreadsList only in its adapter: createAdapter supplies a
 * PlainThreadsListAdapter, and being final keeps subclasses from changing that.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

public class MessageThreadsArchivedList extends MessageThreadsList {

    public MessageThreadsArchivedList(Context context) {
        super(context);
    }

    public MessageThreadsArchivedList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    protected final ThreadsListAdapter createAdapter(Context context) {
        return new PlainThreadsListAdapter(context);
    }

}
