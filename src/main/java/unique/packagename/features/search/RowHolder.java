/*
 * Caches the avatar and the two text views of one search list row, so recycled rows skip view
 * lookups.
 */
package unique.packagename.features.search;

import android.widget.ImageView;
import android.widget.TextView;

/** @description contact row holder */
final class RowHolder {
    ImageView avatarView;
    TextView nameView;
    TextView detailView;
}
