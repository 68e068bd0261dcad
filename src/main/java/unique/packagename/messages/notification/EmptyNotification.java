/*
 * A notification whose text is an empty string, the same as the base default.
 */
package unique.packagename.messages.notification;

public final class EmptyNotification extends NotificationText
{
    @Override
    protected final String buildText()
    {
        return "";
    }
}
