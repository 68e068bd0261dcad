/*
 * Builds the joined notice by formatting the join string with the member's name as resolved in the
 * given chat; the name is empty if the member is not found.
 */
package unique.packagename.messages.notification;

import com.northeastvoip.ocy.R;

public final class GroupMemberJoinedNotification extends NotificationText
{
    private String memberId;
    private long chatId;

    public GroupMemberJoinedNotification(String memberId, long groupChatId)
    {
        this.memberId = memberId;
        chatId = groupChatId;
    }

    @Override
    protected final String buildText()
    {
        return String.format(context.getString(R.string.gc_notification_join), resolveName(memberId, chatId));
    }
}
