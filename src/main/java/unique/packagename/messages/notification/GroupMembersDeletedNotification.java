/*
 * Builds the removed-members notice. With no ids it is empty. When the first id is the logged-in
 * user, it is the local removal string. Otherwise it lists the resolved names.
 */
package unique.packagename.messages.notification;

import com.northeastvoip.ocy.R;

import org.apache.commons.lang.StringUtils;

import unique.packagename.messages.AccountSession;

public final class GroupMembersDeletedNotification extends NotificationText
{
    private String memberIds[];
    private long chatId;

    public GroupMembersDeletedNotification(String[] memberIds, long groupChatId)
    {
        this.memberIds = memberIds;
        chatId = groupChatId;
    }

    @Override
    protected final String buildText()
    {
        String text = "";
        String loginName = AccountSession.getLogin();

        if ((memberIds != null) && (memberIds.length > 0))
        {
            // Only the first id is compared with the current login; ids after it never trigger the
            // local text.
            if (loginName.equals(memberIds[0]))
            {
                text = context.getResources().getString(R.string.gc_notification_deleted_local);
            }
            else
            {
                String names = StringUtils.join(resolveNames(memberIds, chatId), ", ");
                text = String.format(context.getString(R.string.gc_notification_deleted), names);
            }
        }

        return text;
    }
}
