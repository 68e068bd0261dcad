/*
 * Fills a RecyclerView with one square thumbnail per attachment, followed by an "add" cell, with
 * at most ten cells in all. A tap on a thumbnail reports that attachment's current index to the
 * ThumbnailActionListener, and a tap on the add cell calls onAddClicked. The adapter keeps the
 * owner's list by reference, so the owner edits that list and then notifies the adapter.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.features.attachment.ImageCaptureFragmentActivity.Attachment;
import unique.packagename.ui.DimensionUtils;

import java.util.ArrayList;

public final class AttachmentThumbnailAdapter extends RecyclerView.Adapter {
    ArrayList<Attachment> attachments;
    ThumbnailActionListener listener;
    private float thumbnailSize;

    public AttachmentThumbnailAdapter(ArrayList<Attachment> attachments, float thumbnailSize, ThumbnailActionListener listener) {
        this.attachments = attachments;
        this.thumbnailSize = thumbnailSize;
        this.listener = listener;
    }

    public final int getItemCount() {
        // one extra cell for the "add" button, at most 10 cells
        int i = attachments.size() + 1;
        // With 3 attachments there are 4 cells, the last being "add". With 9 attachments the count
        // is 10, with the add cell at index 9. With 10 or more attachments the count stays at 10
        // and every cell is a thumbnail, so the add cell disappears and attachments past the tenth
        // are not shown.
        if(i < 10) {
            return i;
        }
        return 10;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        final ThumbnailViewHolder thumbnailviewholder = (ThumbnailViewHolder)viewholder;
        // Positions below the list size show thumbnails; the single position equal to the size is
        // the add cell.
        if(i < attachments.size()) {
            thumbnailviewholder.attachment = attachments.get(i);
            if(thumbnailviewholder.attachment.type == 1) {
                // Kind 1 is MINI_KIND. When no frame can be read, the result is null and a play
                // icon is shown instead.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(thumbnailviewholder.attachment.uri.getPath(), 1);
                if(bitmap == null) {
                    thumbnailviewholder.thumbnail.setImageResource(R.drawable.bck_video_play);
                    Log2.error();
                } else {
                    thumbnailviewholder.thumbnail.setImageBitmap(bitmap);
                }
            } else {
                thumbnailviewholder.thumbnail.setImageURI(thumbnailviewholder.attachment.uri);
            }
            // Holders are recycled, so this clears any frame background left from an earlier use
            // of this holder as the add cell.
            thumbnailviewholder.thumbnail.setBackgroundColor(thumbnailviewholder.thumbnail.getContext().getResources().getColor(R.color.transparent));
            thumbnailviewholder.thumbnail.setOnClickListener(new android.view.View.OnClickListener() {

                public final void onClick(View view) {
                    // The index is looked up at tap time, not captured from i, so it stays correct
                    // after earlier items are removed. A result of -1 means the attachment is no
                    // longer in the list, and the tap is ignored.
                    int j = attachments.indexOf(((Object) (thumbnailviewholder.attachment)));
                    if(j >= 0) {
                        listener.onThumbnailClicked(j);
                    }
                }
            });
            return;
        } else {
			// A recycled holder may still hold an attachment from an earlier binding, but this
			// cell's click listener never reads it.
			thumbnailviewholder.thumbnail.setImageResource(R.drawable.btn_pick_2);
			thumbnailviewholder.thumbnail.setBackgroundResource(R.drawable.frame_rounded_black_white_bg);
            thumbnailviewholder.thumbnail.setOnClickListener(new android.view.View.OnClickListener() {

                public final void onClick(View view) {
                    listener.onAddClicked();
                }
            });
            return;
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.image_recycler_thumbnail, parent, false);
        ThumbnailViewHolder holder = new ThumbnailViewHolder(view);
        // thumbnailSize is in dp; it is converted to pixels so that every cell is a square of that
        // size.
        int imageSize = DimensionUtils.dpToPx(parent.getContext(), thumbnailSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
        holder.thumbnail.setLayoutParams(params);
        return holder;
    }
}
