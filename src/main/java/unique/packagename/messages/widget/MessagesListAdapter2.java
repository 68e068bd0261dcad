/*
 * Renders each chat row either through a MessageRowBase picked by the view type resolver or
 * through the holder-based path inherited from MessagesListAdapter. The holder path inflates
 * through inflateRow, which subclasses override to wrap the row. It then binds the avatar, text,
 * status icons and star state through inherited helpers. The two view type overrides pick the
 * default row layouts used by getViewType.
 */
package unique.packagename.messages.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;

import unique.packagename.attachment.MessageRowBase;
import unique.packagename.messages.item.MessageViewHolder;

/**
 * Renders chat messages.
 *
 * <p>Messages that have a {@link MessageRowBase} implementation are rendered by it.</p>
 */
public class MessagesListAdapter2 extends MessagesListAdapter {

    public MessagesListAdapter2(Activity context) {
        super(context);
    }

    @Override
    protected int getIncomingViewType() {
        return R.layout.messages_outgoing_list_row;
    }

    @Override
    protected int getOutgoingViewType() {
        return R.layout.messages_incoming_list_row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = this.getMessage(position);
        final MessageRowBase messageRowBase = this.viewTypeResolver.getTypeForMessage(message);
        // A resolved row type owns both creation and binding: a recycled view is reused as is and
        // only rebound.
        if (messageRowBase != null) {
            if (convertView == null) convertView = messageRowBase.createRowView(this.inflater, parent, message, null);
            messageRowBase.bindRowView(convertView, this.context, message, null);
        } else {

            final MessageViewHolder holder;
            // Holder creation, the fake status binding and the tag happen once per inflated row,
            // and recycled rows read the holder back from the tag.
            if (convertView == null) {
                convertView = inflateRow(getViewType(position), position);
                holder = MessageViewHolder.fromView(convertView);
                bindFakeStatus(position, holder);
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }

            final Message message2 = getMessage(position);
            final boolean newdate = message2.type == 4;

            // Messages of type 4 get only bindView, which skips the avatar, text, status and star
            // binding.
            if (newdate) {

                bindView(convertView, message2);

            } else {

                // The position is stored on both the attachment image tag and the holder so that
                // each reflects the row now shown, since recycled views keep their old values.
                holder.attachmentImage.setTag(position);
                holder.position = position;

                MessageViewHolder viewHolder = (MessageViewHolder) convertView.getTag();

                loadAvatar(viewHolder.avatarImage, message2);

                final boolean incoming = message2.getDirection() == 0;

                if (incoming) {
                    loadContactAvatar(viewHolder.avatarImage, message2);
                }

                bindView(convertView, message2);

                final unique.packagename.messages.item.MessageItem oldViewHolder = this.getMessageViewHolder(message2);
                oldViewHolder.adjustLayout(viewHolder);

                setMessageText(viewHolder, message2);

                updateStatusIcons(viewHolder, message2);

                bindStarState(viewHolder, message2);
            }
        }
        return convertView;
    }

    /**
     * Handles row inflation, sub classes can override for custom inflation
     */
    protected View inflateRow(int viewType, int position) {
        return inflater.inflate(viewType, null);
    }

}
