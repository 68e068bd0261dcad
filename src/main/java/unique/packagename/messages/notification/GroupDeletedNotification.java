/*
 * Notification text for a deleted group, taken from a fixed string resource.
 */
package unique.packagename.messages.notification;

import com.northeastvoip.ocy.R;

public final class GroupDeletedNotification extends NotificationText
{
    @Override
    protected final String buildText()
    {
        return context.getString(R.string.gc_notification_group_del);
    }
}
