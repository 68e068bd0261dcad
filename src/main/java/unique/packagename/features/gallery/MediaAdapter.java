/*
 * Gallery adapter for media attachment rows. It binds each row's placeholder into the thumbnail,
 * shows a type icon and info section for video and audio rows, hides them for others, and passes
 * taps to the row itself.
 */
package unique.packagename.features.gallery;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.northeastvoip.ocy.R;

import java.util.List;

import unique.packagename.messages.item.AttachmentRow;
import unique.packagename.messages.item.AudioAttachmentRow;
import unique.packagename.messages.item.VideoMessageItem;

public final class MediaAdapter extends GalleryAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Kept as a MediaFragment so its attachmentUris can be reached; the base class holds only a
     * GalleryFragment.
     */
    final MediaFragment fragment2;

    public MediaAdapter(MediaFragment fragment, List list) {
        super(fragment, list);

        this.fragment2 = fragment;

    }

    @Override
    public final void onItemClicked(Object item) {
        AttachmentRow row = (AttachmentRow) item;
        // Audio rows open the recorder; every other row toggles its own playback.
        if (row instanceof AudioAttachmentRow) {
            ((AudioAttachmentRow) row).openRecorder();
        } else {
            List attachmentUris = fragment2.attachmentUris;
            row.togglePlayback();
        }
    }

    @Override
    public final void bindItem(GalleryViewHolder holder, Object item) {
        AttachmentRow row = (AttachmentRow) item;
        // The icon and info section are set in every branch because holders are recycled between
        // item types.
        if (row instanceof VideoMessageItem) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.ic_video_play);
            holder.infoSection.setVisibility(View.VISIBLE);
        } else if (row instanceof AudioAttachmentRow) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.audio_play);
            holder.infoSection.setVisibility(View.VISIBLE);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
            holder.infoSection.setVisibility(View.GONE);
        }

        // The row itself fills the thumbnail view.
        row.setPlaceholder(holder.thumbnail);
    }
}
