package unique.packagename.messages;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageStore;

import java.util.Calendar;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.Attachment;
import unique.packagename.sip.GroupMessageType;

/**
 * Creates messages.
 * 
 */
public final class MessageFactory {

    /**
     * Creates a message for a group and stores it.
     * 
     * @param groupId
     *            the group id
     * @param body
     *            the message body
     * @param groupMessageType
     *            the kind of group message
     * @return the stored message
     */
    public static Message createGroupChatMessage(String groupId, String body, GroupMessageType groupMessageType) {
        // groupId must be a decimal long, or parseLong throws; the exception is not caught here.
        // The subject and confirmation id are empty.
        Message message = GroupChatMessage.createOutgoing(groupMessageType, Long.parseLong(groupId), body,
            Calendar.getInstance().getTime(), "", -1, "", body, false);

        MessageStore messageStore = VippieApplication.getMessageDirectory();

        message.setArchived(false);
        messageStore.saveMessage(message, false);
        return message;
    }

    /**
     * Creates a message of the given type and stores it.
     * 
     * @param subject
     *            the subject
     * @param body
     *            the message body
     * @return the stored message, or null if it could not be created
     */
    public static Message createMessage(String identifier, String body, String from, String subject, String confirmationId, int type) {
        Message message = null;
        try {
            // Every type except group chat (2) is stored with the offline flag.
            boolean isOffline = type != 2;

            MessageStore messageStore = VippieApplication.getMessageDirectory();
            // attachment.type is read for both types, so a null result from parseFirst would end
            // up as a null return.
            Attachment attachment = Attachment.parseFirst(body);
            // Any type other than 0 or 2 leaves the message null. The setArchived call then
            // throws, and the method returns null.
            switch (type) {
                case 0: {
                    message = AndroidMessage.createOutgoing(identifier, from, body,
                        Calendar.getInstance().getTime(), subject, attachment.type, confirmationId, body, false);
                    break;
                }
                case 2: {
                    message = GroupChatMessage.createOutgoing(GroupMessageType.MESSAGE, Long.parseLong(identifier), body,
                        Calendar.getInstance().getTime(), subject, attachment.type, confirmationId, body, false);
                    break;
                }
            }
            message.setArchived(false);
            messageStore.saveMessage(message, isOffline);
        } catch (Exception e) {
            Log2.debug(e);
            message = null;
        }
        return message;
    }

    /**
     * Creates a message with an empty subject and stores it.
     * 
     * @param body
     *            the message body
     * @return the stored message, or null if it could not be created
     */
    public static Message createMessageWithoutSubject(String identifier, String body, String from, String confirmationId, int type) {
        return createMessage(identifier, body, from, "", confirmationId, type);
    }

}
