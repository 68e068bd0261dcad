/*
 * Bundles what VideoMessageItem.displayThumbnail needs for one thumbnail load: the owner, the
 * target image view, the display options and a holder. setPlaceholder leaves the holder null, so
 * the holder update is skipped.
 */
package unique.packagename.messages.item;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

final class ThumbnailTarget {

    final VideoMessageItem owner;
    final MessageViewHolder holder;
    final ImageView view;
    final DisplayImageOptions options;

    public ThumbnailTarget(VideoMessageItem owner, ImageView iv, MessageViewHolder holder,
                           DisplayImageOptions displayOptions) {
        this.owner = owner;
        this.holder = holder;
        this.view = iv;
        this.options = displayOptions;
    }
}
