/*
 * Builds the added-members notice from the members' resolved names, joined by commas.
 */
package unique.packagename.messages.notification;

import com.northeastvoip.ocy.R;

import org.apache.commons.lang.StringUtils;

public final class GroupMembersAddedNotification extends NotificationText
{
    private String memberIds[];
    private long chatId;

    public GroupMembersAddedNotification(String[] memberIds, long groupChatId)
    {
        this.memberIds = memberIds;
        chatId = groupChatId;
    }

    @Override
    protected final String buildText()
    {
        // More than one id picks the plural string, so two ids give the multi string with both
        // names; one or zero ids use the singular string.
        int id = (memberIds.length > 1) ? R.string.gc_notification_added_multi : R.string.gc_notification_added;
        String names = StringUtils.join(resolveNames(memberIds, chatId), ", ");
        return String.format(context.getString(id), names);
    }
}
