/*
 * Base row type for a message list. It picks an incoming or outgoing row layout, then fills the
 * parts every row shares: the time or send-error text, the delivery-state icon and the sender
 * avatar. createRowView and bindRowView take either a Cursor positioned on the row or a ready
 * Message, and the cursor wins when both are given. bindRowView relies on a MessageViewHolder
 * already stored as the view's tag, which a subclass's createRowView sets, as VcardMessageView
 * does. onBindExtra is an empty hook for row types that need an extra pass.
 */
package unique.packagename.attachment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;
import com.jalvatra.settings.AccountSettings;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.messages.AndroidMessage;
import unique.packagename.util.DateUtils2;
import unique.packagename.util.StorageUtils;
import unique.packagename.widget.SendingProgressImageView;

public class MessageRowBase {
    /**
     * Returns null without inflating anything when both message and cursor are null. The layout is
     * inflated with a null root, so it is not attached to parent and the parent argument is not
     * consulted.
     */
    public View createRowView(LayoutInflater inflater, ViewGroup parent,
            Message message, Cursor cursor) {
        int res = R.layout.messages_incoming;
        if (cursor != null) {
            // Bit 0 of the status column marks an outbound row. For example, status 3 has the bit
            // set and gets the outgoing layout, while status 2 does not.
            boolean outbound = (cursor.getInt(cursor
                    .getColumnIndex("status")) & 1) != 0;
            if (outbound) {
                res = R.layout.messages_outgoing;
            }
        } else if (message != null) {
            if (message.isOutgoing()) {
                res = R.layout.messages_outgoing;
            }
        } else {
            return null;
        }

        return inflater.inflate(res, null);
    }

    public void bindRowView(View view, Context context, Message message,
            Cursor cursor) {
        // Throws if the tag is missing or is not a MessageViewHolder. The contact link is cleared
        // and the avatar view and loader are looked up again on every bind, because the view may
        // be a reused row.
        final MessageViewHolder tag = (MessageViewHolder)view.getTag();
        tag.contact = null;
        tag.avatarImage = (ImageView)view
                .findViewById(R.id.avatar_image);
        tag.imageLoader = ImageLoader.getInstance();

        if (cursor != null) {
            // The cursor row replaces any message passed in, and the second argument is 2 when the
            // cursor has a chat_id column and 0 otherwise. Without a cursor, message must be
            // non-null, since every section below dereferences it.
            message = AndroidMessage.fromCursor(cursor, cursor
                    .getColumnIndex("chat_id") >= 0 ? 2
                    : 0);
        }

        view.setTag(tag);
        // DATE
        {
            TextView dateView = tag.dateView;
            if (dateView != null) {
                // Shows the time, except outgoing, unarchived, non-type-2 messages: blank while
                // sending or when the type is not 0, otherwise the send-error text.
                String dateString = message.type != 2
                        && message.isOutgoing() && !message.isArchived() ?
                                VippieApplication.getMessageDirectory()
                                        .isSendPending(message) ? ""
                                : message.type != 2
                                        && message.type != 0 ? "" :
                                        context.getResources().getString(
                                                        R.string.send_error) :
                                DateUtils2.formatTime(context,
                                        message.date);
                dateView.setText(dateString);
            }
        }
        // CONFIRMED
        {
            SendingProgressImageView stateView = tag.stateView;
            if (stateView != null) {
                // Priority: confirmed, then starred, then archived; incoming messages hide the
                // state view.
                if (!message.isIncoming()) {
                    if (message.isConfirmed()) {
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setState(2);
                    } else if (message.isStarred()) {
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setState(8);
                    } else if (message.isArchived()) {
                        stateView.setVisibility(View.VISIBLE);
                        stateView.setState(4);
                    } else {
                        stateView.setVisibility(View.GONE);
                    }
                } else {
                    stateView.setVisibility(View.GONE);
                }
            }
        }

        switch (message.getDirection()) {
        case 0: {
            VippieApplication.getSettings().getUsername();
            String login = message.login;
            VippieApplication.getSipManager().getAvatarManager()
                    .getThumbnailFilename(login);

            String path = StorageUtils.getStoragePath("avatars/");

            String avatarUri = "file://" + path + login
                    + "_thumbnail.jpg";
            tag.imageLoader.displayImage(avatarUri, tag.avatarImage);

            break;
        }
        case 1: {
            AvatarManager.getInstance();

            // reset uri
            AccountSettings accountSettins = VippieApplication.getSettings();

            String uriPart;
            File file = new File(StorageUtils.getStoragePath("avatars/")
                    + accountSettins.getUsername() + "av.jpg");

            // The account's own picture is <avatars path><username>av.jpg; when that file is
            // absent, a null URI is handed to the image loader instead.
            if (file.exists()) {
                uriPart = "file://" + StorageUtils.getStoragePath("avatars/")
                        + accountSettins.getUsername() + "av.jpg";
            } else {
                uriPart = null;
            }

            tag.avatarUri = uriPart;
            tag.imageLoader.displayImage(tag.avatarUri, tag.avatarImage);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Called by MessageCursorAdapter.refreshItem with a null message; it does nothing here.
     */
    public void onBindExtra(Message message, Cursor cursor, View view,
            Context context) {

    }
}
