/*
 * Caches a link row's headline, description, URL, favicon and go-to-message views; the headline's
 * tag holds the preview task allowed to update it.
 */
package unique.packagename.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class LinkViewHolder extends MessageViewHolder {
	public TextView headline;
	public TextView description;
	public TextView url;
	public ImageView image;
	public View goToMessage;
}
