/*
 * Shows starred messages in chat style: each inflated row is wrapped in a starred frame, and
 * binding adds an avatar, sender, receiver and date on top of the inherited chat binding. getView
 * passes the wrapper root to bindView, so the starred_ lookups find their views there.
 */
package unique.packagename.messages.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;

import unique.packagename.VippieApplication;
import unique.packagename.util.DateUtils2;

/**
 * Renders messages as they appear in chat in stared messages list
 *
 */
public final class StarredMessagesListAdapter extends MessagesListAdapter2 {

    public StarredMessagesListAdapter(Activity context) {
        super(context);
    }

    @Override
    protected final View inflateRow(int viewType, int position) {
        final View originalView = super.inflateRow(viewType, position);
        // The inner row's background is cleared so that only the starred wrapper's look shows, and
        // the chat row then sits inside starred_container.
        originalView.setBackground(null);

        final View root = inflater.inflate(R.layout.messages_starred_row, null);
        FrameLayout starredContainer = (FrameLayout) root.findViewById(R.id.starred_container);
        starredContainer.addView(originalView);
        return root;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected final void bindView(View view, Message message) {
        super.bindView(view, message);

        final ImageView avatar = (ImageView) view.findViewById(R.id.starred_avatar);
        loadAvatar(avatar, message);

        final TextView fromLabel = (TextView) view.findViewById(R.id.starred_from);
        // Example: for an outgoing message the from label reads the "me" string and the to label
        // reads the address's display name, and an incoming message gives the reverse.
        fromLabel.setText(getPartyLabel(message, false));

        final TextView toLabel = (TextView) view.findViewById(R.id.starred_to);
        toLabel.setText(getPartyLabel(message, true));

        final TextView dateLabel = (TextView) view.findViewById(R.id.starred_date);
        dateLabel.setText(DateUtils2.formatDateOrYesterday(context, message.date));
    }


    /**
     * With invert false the label names the sender, with invert true the receiver; an outgoing
     * message gives "me" as sender.
     */
    private String getPartyLabel(Message message, boolean invert) {
        boolean me = message.isOutgoing();
        if (invert) me = !me;

        String result;
        if (me) {
            result = context.getString(R.string.gc_me_text);
        } else {
            result = VippieApplication.getDisplayName(message.address);
            // A group message (type 2) whose address resolves only to the default contact name is
            // shown with the group chat label instead.
            if (message.type == 2 && result.equals(context.getString(R.string.contact_name_default))) {
                result = context.getString(R.string.msg_threads_group_chat);
            }
        }

        return result;
    }
}
