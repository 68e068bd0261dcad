/*
 * Caches a file attachment row's name, icon, type and size views so they are looked up once at
 * creation and reused on each bind.
 */
package unique.packagename.attachment;

import android.widget.ImageView;
import android.widget.TextView;

public final class AttachmentViewHolder extends MessageViewHolder {
	public TextView name;
	public ImageView icon;
	public TextView type;
	public TextView size;
}
