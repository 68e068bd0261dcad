/*
 * Renders a chat row for a file attachment and opens the file when the row's extra action fires.
 * createRowView inflates the file layout into the base row's component frame and stores the view
 * references in an AttachmentViewHolder tag. bindRowView reads that tag back to show the file
 * name, the formatted size, and an icon and label chosen from the MIME subtype. Both bind paths
 * parse the JSON metadata that follows an attachment in the message body. onBindExtra opens a file
 * already at message.path, opens a copy found in the public Downloads folder, or starts a
 * FileDownloadTask that calls openFile once the download finishes.
 */
package unique.packagename.attachment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.Attachment;
import unique.packagename.util.AttachmentInfo;
import unique.packagename.util.DocumentIcon;
import unique.packagename.util.DocumentTypes;
import unique.packagename.util.StorageUtils;
import unique.packagename.widget.SendingProgressImageView;

public class FileAttachment extends MessageRowBase {
	@Override
	public View createRowView(LayoutInflater inflater, ViewGroup parent, Message message, Cursor cursor) {
		final View base = super.createRowView(inflater, parent, message, cursor);

		// With the component frame as root, the layout is attached to it, so the returned view is
		// that frame and the lookups below search inside it.
		final View view = inflater.inflate(R.layout.messages_file_attachment, (FrameLayout) base.findViewById(R.id.component));

		AttachmentViewHolder avh = new AttachmentViewHolder();
		avh.name = (TextView) view.findViewById(R.id.name);
		avh.type = (TextView) view.findViewById(R.id.type);
		avh.icon = (ImageView) view.findViewById(R.id.image);
		avh.size = (TextView) view.findViewById(R.id.size);
		avh.dateView = (TextView) view.findViewById(R.id.date);
		// The state indicator belongs to the shared base row rather than the file layout, so it is
		// looked up on base.
		avh.stateView = (SendingProgressImageView) base.findViewById(R.id.state);
		// The holder is tagged on base, so bindRowView must receive this same base view to find
		// it.
		base.setTag(avh);

		return base;
	}

	@Override
	public void bindRowView(View view, Context context, Message message, Cursor cursor) {
		super.bindRowView(view, context, message, cursor);

		// The attachment's remainder carries the JSON metadata; malformed JSON jumps to the catch
		// and leaves the row's views as they were.
		final Attachment attachment = Attachment.parseFirst(message.body);
		try {
			AttachmentInfo ai = new AttachmentInfo(new JSONObject(attachment.remainder));

			final AttachmentViewHolder vh = (AttachmentViewHolder) view.getTag();

			vh.name.setText(ai.fileName);
			
			try{
				// A size of zero or less shows an empty field instead of a formatted size.
				if (ai.size > 0)
					vh.size.setText(android.text.format.Formatter.formatShortFileSize(context, ai.size));
				else
					vh.size.setText("");
			} catch(NumberFormatException e){
				new StringBuilder("Incorrect format number:").append(ai.size);
				Log2.warning();
				vh.size.setText("");
			}
			

			final ImageView im = vh.icon;
			final TextView type = vh.type;
			final String mimeType = ai.mimeType;

			// For "image/png" the split gives ["image", "png"], and only "png" is looked up; an
			// unknown subtype falls back to the generic icon with the subtype uppercased as "PNG".
			// A value without exactly one slash, or an empty one, shows the unknown-type label.
			if (!TextUtils.isEmpty(mimeType)) {
				final String[] split = mimeType.split("/");
				if (split.length == 2) {
					final DocumentIcon icon = DocumentTypes.forMimeType(split[1]);
					if (icon != null) {
						im.setImageResource(icon.iconRes);
						type.setText(icon.labelRes);
					} else {
						im.setImageResource(R.drawable.ic_doc);
						type.setText(split[1].toUpperCase());
					}
				} else {
					im.setImageResource(R.drawable.ic_doc);
					type.setText(R.string.document_type_unknown);
				}
			} else {
				im.setImageResource(R.drawable.ic_doc);
				type.setText(R.string.document_type_unknown);
			}

		} catch (JSONException e) {
			e.getMessage();
			Log2.error();
		}
	}

	@Override
	public void onBindExtra(final Message message, Cursor cursor, View view, final Context context) {
		try {

			// Only the first parsed attachment is used.
			Attachment attachment = Attachment.parseAll(message.body)[0];
			final AttachmentInfo ai = new AttachmentInfo(new JSONObject(attachment.remainder));
			// Without a stored path, the file is looked for in the public Downloads folder under
			// its attachment file name.
			if (TextUtils.isEmpty(message.path)) {
				File downloadsDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
				File downloaded = new File(downloadsDir, ai.fileName);
				// A file name whose canonical path resolves outside Downloads, for example through
				// "..", ends the call without opening or downloading anything.
				if (!isInside(downloadsDir, downloaded)) {
					return;
				}
				// The path is set before the download starts because FileDownloadTask writes to
				// message.path and then checks that file.
				message.path = downloaded.toString();
				if (downloaded.exists()) {
					VippieApplication.getMessageDirectory().updateMessage(message);
					openFile(context, ai.mimeType, message.path);
				} else {
					// The attachment's rid is what the download task uses as its url.
					new FileDownloadTask(this, context, attachment.rid, message, ai.mimeType).execute();
				}
			} else {
				// can be an absolute path or a content uri
				String path = message.path;
				File absolute = new File(path);
				// A path that is not an existing file is treated as a URI and resolved through
				// StorageUtils. If that resolution is empty, the original string is kept so
				// openFile can still try it as a URI.
				if (!absolute.exists()) {
					String realPath = StorageUtils.getPath(context, Uri.parse(message.path));
					if (!TextUtils.isEmpty(realPath)) {
						path = realPath;
					}
				}
				if (!TextUtils.isEmpty(path)) {
					openFile(context, ai.mimeType, path);
				}
			}
		} catch (JSONException e) {
			Log2.info(e);
			return;
		}
	}

	/**
	 * Compares canonical paths and appends a separator to the base, so "/sdcard/Download2/x" does
	 * not count as inside "/sdcard/Download". Any IOException counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			final String basePath = base.getCanonicalPath();
			final String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A path that is not an existing file, such as a content URI, is sent as a bare view intent
	 * without a MIME type. An existing file is sent as a file URI with its type. If no activity
	 * can handle either intent, a toast is shown instead.
	 */
	static void openFile(Context context, String mimeType, String path) {
		try {
			File f = new File(Uri.parse(path).toString());
			if (!f.exists()) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(path));
				context.startActivity(intent);
				return;
			}
			
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f), mimeType);
			context.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			Log2.warning("File cannot be handled by system path:" + path, e);
			Toast.makeText(context, R.string.share_document_cannot_open, Toast.LENGTH_LONG).show();
		}
	}
}
