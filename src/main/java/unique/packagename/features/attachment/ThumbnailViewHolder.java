/*
 * Holds a thumbnail cell's ImageView and the attachment last bound to it; the adapter reads that
 * attachment at tap time to find its current index.
 */
package unique.packagename.features.attachment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.northeastvoip.ocy.R;

import unique.packagename.features.attachment.ImageCaptureFragmentActivity.Attachment;

public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public Attachment attachment;
    public ImageView thumbnail;

    public ThumbnailViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView)itemView.findViewById(R.id.image);
    }
}
