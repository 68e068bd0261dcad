/*
 * Per-row holder kept as the row view's tag: bindRowView reads the date and state views from it
 * and stores the avatar view, image loader and avatar URI in it.
 */
package unique.packagename.attachment;

import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvatra.account.Account2;

import unique.packagename.widget.SendingProgressImageView;

public class MessageViewHolder {
    public Account2 contact;
    public TextView dateView;
    public ImageView avatarImage;
    public ImageLoader imageLoader;

    public String avatarUri;

    public SendingProgressImageView stateView;
}
