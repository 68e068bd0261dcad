/*
 * Shows a file attachment in a gallery-style layout while reusing FileAttachment's binding and
 * opening logic. createRowView inflates its own standalone layout instead of the base row, so no
 * state view is set and the holder sits on this layout's root. When a cursor is given, both bind
 * methods rebuild the message from the cursor's current row, with 0 as fromCursor's second
 * argument; otherwise they fall back to the passed message.
 */
package unique.packagename.attachment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;

import unique.packagename.messages.AndroidMessage;

public final class GalleryFileAttachment extends FileAttachment {
	@Override
	public View createRowView(LayoutInflater inflater, ViewGroup parent, Message message, Cursor cursor) {
		// With a null root, the layout is not attached to a parent here, and its root layout
		// parameters are not resolved against one.
		final View view = inflater.inflate(R.layout.messages_file_from_gallery_attachment, null);

		AttachmentViewHolder avh = new AttachmentViewHolder();
		avh.name = (TextView) view.findViewById(R.id.name);
		avh.type = (TextView) view.findViewById(R.id.type);
		avh.icon = (ImageView) view.findViewById(R.id.image);
		avh.size = (TextView) view.findViewById(R.id.size);
		avh.dateView = (TextView) view.findViewById(R.id.date);
		view.setTag(avh);

		return view;
	}

	@Override
	public void bindRowView(View view, Context context, Message message, Cursor cursor) {
		super.bindRowView(view, context, cursor != null ? AndroidMessage.fromCursor(cursor, 0) : message, cursor);
	}

	@Override
	public void onBindExtra(final Message message, Cursor cursor, View view, final Context context) {
		super.onBindExtra(cursor != null ? AndroidMessage.fromCursor(cursor, 0) : message, cursor, view, context);
	}
}
