/*
 * Notification text for a subject change, taken from a fixed string resource.
 */
package unique.packagename.messages.notification;

import com.northeastvoip.ocy.R;

public final class GroupSubjectNotification extends NotificationText
{
    @Override
    protected final String buildText()
    {
        return context.getString(R.string.gc_notification_subject);
    }
}
