/*
 * Notified by GroupChatManager with the chat id after each saveGroup call.
 */
package unique.packagename.messages.groupchat;

public interface GroupChatListener {
    void onGroupUpdated(long chatId);
}
