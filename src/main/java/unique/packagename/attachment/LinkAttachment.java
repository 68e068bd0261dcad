/*
 * Renders a link preview row and lets the user open the link or its conversation. createRowView
 * stores the view references in a LinkViewHolder tag. bindRowView reads the message from the
 * cursor when there is one, finds the first URL in its body, shows it lowercased, starts a
 * LinkPreviewTask for the headline and description, and loads a favicon through ImageLoader. The
 * go-to-message button opens MessagesFragmentActivity for the message's conversation, and
 * onBindExtra opens the URL in a viewing activity.
 */
package unique.packagename.attachment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.northeastvoip.ocy.R;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import unique.packagename.messages.AndroidMessage;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessageHtmlFormatter;
import unique.packagename.messages.MessagesFragmentActivity;

public final class LinkAttachment extends MessageRowBase {
	@Override
	public View createRowView(LayoutInflater inflater, ViewGroup parent, Message message, Cursor cursor) {
		final View view = inflater.inflate(R.layout.link_attachment_row, null);

		LinkViewHolder viewHolder = new LinkViewHolder();
		viewHolder.headline = (TextView) view.findViewById(R.id.headline);
		viewHolder.description = (TextView) view.findViewById(R.id.description);
		viewHolder.url = (TextView) view.findViewById(R.id.url);
		viewHolder.image = (ImageView) view.findViewById(R.id.image);
		viewHolder.goToMessage = view.findViewById(R.id.go_to_message);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void bindRowView(final View view, final Context context, Message fallbackMsg, Cursor cursor) {
		final LinkViewHolder vh = (LinkViewHolder) view.getTag();

		final Message message;
		if (cursor != null) {
			// A cursor with a chat_id column is read with 2 as the second argument, otherwise with
			// 0. The click handler below casts to GroupChatMessage only when the type is 2.
			message = AndroidMessage.fromCursor(cursor, cursor.getColumnIndex("chat_id") >= 0 ? 2 : 0);
		} else {
			message = fallbackMsg;
		}
		
		final String url = MessageHtmlFormatter.findUrl(message.body);
		if (TextUtils.isEmpty(url)) {
			vh.url.setText("");
		} else {
			vh.url.setText(url.toLowerCase());
		}
		
		// The listener is replaced on each bind so that a reused view opens the conversation of
		// the message it now shows.
		vh.goToMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				final Intent intent = new Intent(context, MessagesFragmentActivity.class);
				BaseMessagesFragment.putMessagesType(intent, message.type);
				BaseMessagesFragment.putLoginExtra(intent, message.login);
				// Type 0 passes the message address, and type 2 passes the group id as the
				// address; any other type gets no address extra.
				if (message.type == 0) {
					BaseMessagesFragment.putAddressExtra(intent, message.address);
				} else if (message.type == 2) {
					BaseMessagesFragment.putAddressExtra(intent, Long.toString(((GroupChatMessage) message).groupId));
				}
				context.startActivity(intent);
			}
		});
		
		if (!TextUtils.isEmpty(url)) {
			// Creating the task tags the headline with it, so only the most recent task for this
			// holder may write the preview.
			new LinkPreviewTask(this, vh, url).execute(url);
			ImageLoader.getInstance().displayImage("http://www.google.com/s2/favicons?domain=" + url, vh.image);
		} else {
			// Clearing the tag makes any preview task still running for this holder drop its
			// result. Cancelling the image load stops a pending favicon from landing on a reused
			// row.
			vh.headline.setTag(null);
			vh.headline.setText("");
			vh.description.setText("");
			ImageLoader.getInstance().cancelDisplayTask(vh.image);
			vh.image.setImageDrawable(null);
		}
	}

	@Override
	public void onBindExtra(Message message, Cursor cursor, View view, final Context context) {
		final Message extraMessage;
		if (cursor != null) {
			extraMessage = AndroidMessage.fromCursor(cursor, 0);
		} else {
			extraMessage = message;
		}
		
		final String url = MessageHtmlFormatter.findUrl(extraMessage.body);
		if (!TextUtils.isEmpty(url)) {
			final String fullUrl = url.startsWith("http") ? url : "http://" + url;
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
			context.startActivity(intent);
		}
	}
}
