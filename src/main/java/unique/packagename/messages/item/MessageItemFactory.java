/*
 * Picks the row class for a message from its attachment type; messages without a known attachment
 * type are split further by message type.
 */
package unique.packagename.messages.item;

import com.jalvatra.messages.Message;

import unique.packagename.messages.notification.GroupChatNotification;

public final class MessageItemFactory {

    public static MessageItem create(Message message, ChatContext rowContext) {

        MessageItem messageItem;

        switch (message.attachmentType) {

        case -1:
            // A -1 attachment type with this location prefix becomes a location row; any other -1
            // body falls through into default.
            if (message.body.startsWith("~[LOC J:'")) {
                // location
                messageItem = new LocationMessageItem(message, rowContext);
                break;
            }
            // not a location: handled like any other message
        default:

            // Checks run in order: type 0 is text, type 4 is a context row, any other unsent
            // message is text, and the rest become a group chat notification. For example, an
            // unsent type 2 message becomes a TextMessageItem.
            if (message.type == 0) {
                messageItem = new TextMessageItem(message, rowContext);
            } else if (message.type == 4) {
                messageItem = new ContextMessageItem(message, rowContext.activity);
            } else if (message.isUnsent()) {
                messageItem = new TextMessageItem(message, rowContext);
            } else {
                messageItem = new GroupChatNotification(message);
            }
            break;

        case 0:
            messageItem = new ImageMessageItem(message, rowContext);
            break;

        case 1:
            messageItem = new VideoMessageItem(message, rowContext);
            break;

        case 2:
            messageItem = new AudioAttachmentRow(message, rowContext);
            break;

        case 5:
            messageItem = new VcardAttachmentRow(message, rowContext);
            break;

        case 6:
            messageItem = new JsonMessageItem(message, rowContext);
            break;
        }

        return messageItem;
    }
}
