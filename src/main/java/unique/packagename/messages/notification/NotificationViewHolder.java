/*
 * Holds the text view that GroupChatNotification.bindText reads from a view's tag.
 */
package unique.packagename.messages.notification;

import android.widget.TextView;

public final class NotificationViewHolder
{
	public TextView textView;
}
