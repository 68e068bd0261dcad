/*
 * Renders a group chat system message as a non-clickable list item whose summary is the formatted
 * text. bindText shows one of three things: the unsupported-operation string, a hidden text view,
 * or the message body with clickable links.
 */
package unique.packagename.messages.notification;

import android.text.method.LinkMovementMethod;
import android.view.View;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import unique.packagename.messages.TildeDetector;
import unique.packagename.messages.item.BaseMessageItem;
import unique.packagename.messages.item.MessageItem;
import unique.packagename.messages.item.MessageViewHolder;
import unique.packagename.sip.GroupMessageType;

public final class GroupChatNotification extends BaseMessageItem implements MessageItem
{
	public GroupChatNotification(final Message message)
	{
		super(message);
	}

	@Override
	public final void configureLayout(final View view)
	{
	}

	@Override
	public final void bindText(final View view)
	{
		// The view's tag must hold a NotificationViewHolder, or the cast fails.
		NotificationViewHolder vh = (NotificationViewHolder) view.getTag();

		// Bodies flagged by TildeDetector show a fixed string instead of their content.
		if (TildeDetector.containsTilde(message.body))
		{
            vh.textView.setText(R.string.messages_unsupported_operation);
		}
		else
		{
			GroupChatMessage gmessage = (GroupChatMessage) message;
			// Messages whose sender is NOTIFICATION_NEW_GROUP or EMPTY_FAKE hide the text view.
			if (gmessage.sender == GroupMessageType.NOTIFICATION_NEW_GROUP)
			{
				vh.textView.setVisibility(View.GONE);
			}
			else if (gmessage.sender == GroupMessageType.EMPTY_FAKE)
			{
				vh.textView.setVisibility(View.GONE);
			}
			else
			{
				vh.textView.setText(gmessage.body);
				vh.textView.setMovementMethod(LinkMovementMethod.getInstance());
				// Set visible explicitly because the branches above hide this same text view.
				vh.textView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final boolean isClickable()
	{
		return false;
	}

	@Override
	public final void adjustLayout(MessageViewHolder vh)
	{
	}

	@Override
	public final String getSummary()
	{
		return getFormattedText();
	}

	@Override
	public final boolean handleClick()
	{
		return false;
	}
}
