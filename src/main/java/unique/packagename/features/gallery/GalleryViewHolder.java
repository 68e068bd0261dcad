/*
 * Holds one gallery cell's views, looked up once when the holder is built, and the item currently
 * bound to the cell. GalleryAdapter sizes the thumbnail and overlay and sets item, and subclasses
 * show or hide typeIcon and infoSection per item type.
 */
package unique.packagename.features.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

public final class GalleryViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    /**
     * Set by GalleryAdapter.onBindViewHolder; the click listener reads it so a tap acts on the
     * item shown.
     */
    public Object item;

    public LinearLayout infoSection;
    public TextView infoLabel;
    public ImageView infoIcon;
    public View itemView;
    public ImageView typeIcon;
    public LinearLayout selectionOverlay;

    public GalleryViewHolder(View itemView) {
        super(itemView);

        // This field shadows the superclass's itemView but holds the same view.
        this.itemView = itemView;

        thumbnail = (ImageView) itemView.findViewById(R.id.image);

        infoSection = (LinearLayout) itemView.findViewById(R.id.gallery_info_section);
        infoLabel = (TextView) itemView.findViewById(R.id.gallery_info_label);
        infoIcon = (ImageView) itemView.findViewById(R.id.gallery_info_icon_small);

        typeIcon = (ImageView) itemView.findViewById(R.id.gallery_icon);

        // findViewById returns null if the layout lacks this id, which onCreateViewHolder checks
        // for.
        selectionOverlay = (LinearLayout) itemView.findViewById(R.id.gallery_selection);
    }
}
