/*
 * Chat message adapter that keeps all the rendering of MessagesListAdapter2 and only swaps its two
 * row layouts for the calling variants, so calling rows share the same binding code.
 */
package unique.packagename.messages.widget;

import android.app.Activity;

import com.northeastvoip.ocy.R;

/**
 * Message list using the calling row layouts, based on {@link MessagesListAdapter2}
 *
 */
public final class CallingMessagesListAdapter extends MessagesListAdapter2 {


    public CallingMessagesListAdapter(Activity context) {
        super(context);
    }

    @Override
    protected final int getOutgoingViewType() {
        return R.layout.messages_incoming_list_row_calling;
    }

    @Override
    protected final int getIncomingViewType() {
        return R.layout.messages_outgoing_list_row_calling;
    }

}
