/*
 * Turns chat messages into a share chooser intent for an email-type message. The body is a text
 * transcript, and attachment files are added as streams. Each message is wrapped in a MessageItem
 * built with a short-lived ChatContext, so that its summary and attachment file can be read.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ShareCompat.IntentBuilder;
import android.widget.BaseAdapter;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import unique.packagename.VippieApplication;
import unique.packagename.messages.item.AttachmentRow;
import unique.packagename.messages.item.BaseMessageItem;
import unique.packagename.messages.item.ChatContext;
import unique.packagename.messages.item.MessageItem;
import unique.packagename.messages.item.MessageItemFactory;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.DateUtils2;

public final class MessageSharer {

	private static BaseAdapter emptyAdapter = new EmptyAdapter();

	/**
	 * Wraps each raw message in a BaseMessageItem and passes the list on.
	 */
	public static Intent createShareIntent(Activity activity, List<Message> messages) {
		List<BaseMessageItem> items = new ArrayList<BaseMessageItem>();
		for (Message msg : messages) {
			items.add(new BaseMessageItem(msg));
		}
		return buildShareIntent(activity, items);
	}

	public static Intent buildShareIntent(Activity activity, List<BaseMessageItem> items) {
		IntentBuilder intentBuilder = IntentBuilder.from(activity);
		intentBuilder.setType("message/rfc822");
		intentBuilder.setChooserTitle(R.string.email_chat);
		intentBuilder.setSubject(activity.getString(R.string.app_name) + " " + activity.getString(R.string.email_chat));
		StringBuilder text = new StringBuilder();
		long totalSize = 0L;
		// A Handler made this way binds to the calling thread's Looper, so this must run on a
		// thread that has one, such as the UI thread.
		Handler messageHandler = new Handler();
		ChatContext context = new ChatContext(activity, messageHandler, emptyAdapter);
		for (ListIterator<BaseMessageItem> i = items.listIterator(); i.hasNext();) {
			BaseMessageItem item = i.next();
			Message message = item.message;
			MessageItem messageItem = MessageItemFactory.create(item.message, context);
			boolean messageItemClickable = messageItem.isClickable();
			// A message with an empty summary is left out of the transcript unless it is
			// clickable. Each line reads "<short date> - <sender>: <summary>".
			if (!"".equals(messageItem.getSummary()) || messageItemClickable) {
				text.append(DateUtils2.formatDateTimeShort(activity, item.message.date)).append(" - ");
				String messageSender;
				// Outgoing messages are labelled with the account's own number, prefixed with +
				// unless it starts with a letter.
				if (message.isOutgoing()) {
					messageSender = VippieApplication.getSettings().getUsername();
					if (!SipContactsSync.startsWithLetter(messageSender)) {
						messageSender = "+" + messageSender;
					}
				} else {
					messageSender = VippieApplication.getDisplayName(message.address);
				}
				// An empty sender name drops the "name: " part of the line.
				if (!"".equals(messageSender)) {
					text.append(messageSender).append(": ");
				}
				text.append(messageItem.getSummary()).append("\n");
			}
			// Clickable items are cast to AttachmentRow, so every clickable item type must be an
			// attachment row.
			if (messageItemClickable) {
				File attachmentFile = ((AttachmentRow) messageItem).getFile();
				if (attachmentFile != null && attachmentFile.exists()) {
					// The total counts every existing file, even one that is skipped, so once the
					// limit is passed, later small files are skipped too. E.g. files of 15 MB,
					// then 10 MB, then 1 MB attach only the first one.
					totalSize += attachmentFile.length();
					// attachments are added only while their total size stays within 20 MB
					if (attachmentFile.exists() && totalSize <= 20971520L) {
						intentBuilder.addStream(Uri.fromFile(attachmentFile));
					}
				}
			}
		}
		intentBuilder.setText(text);
		return intentBuilder.createChooserIntent();
	}
}
