/*
 * Shows an image attachment row. configureLayout switches the view to the image container.
 * bindHolder loads the local file once the transfer has finished or failed, or starts an
 * ImageDownloadTask for a missing incoming image; when that task completes, it refreshes the
 * adapter and the row is bound again. A click opens ImageViewer with a file URI built from the
 * attachments folder and the file name.
 */
package unique.packagename.messages.item;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.Attachment;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.ImageViewer;
import unique.packagename.util.StorageUtils;
import org.apache.commons.lang.StringUtils;

public final class ImageMessageItem extends AttachmentRow {

    protected ImageMessageItem(Message message, ChatContext rowContext) {
        super(message, rowContext);
    }

    @Override
    public final void configureLayout(View view) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();

        holder.attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.bodyText.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.VISIBLE);
        holder.attachmentImage.setImageResource(R.drawable.background_attachments);
        holder.attachmentImage.setVisibility(View.VISIBLE);
        holder.audioSection.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.GONE);
        holder.messageLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final void bindHolder(MessageViewHolder holder) {
        File file;
        // Both branches build the same path, attachments folder plus fileName, so incoming and
        // outgoing images are looked up in one place.
        if (message.isOutgoing()) {
            String filePath = StorageUtils.getStoragePath("attachments/");
            file = new File(filePath + fileName);
        } else {
            String filePath = StorageUtils.getStoragePath("attachments/");
            file = new File(filePath + fileName);
        }

        Attachment attachment = Attachment.parseFirst(message.body);

        Integer transferState = VippieApplication.getSipManager().getAttachmentManager()
                .getProgress(AttachmentManager.getRid(attachment));

        // Nothing is loaded or downloaded while the transfer is in any other progress state; the
        // row then shows only the placeholder set in configureLayout.
        if (transferState == AttachmentManager.PROGRESS_FAILED
                || transferState == AttachmentManager.PROGRESS_COMPLETE) {
            if (file.exists()) {
                loadFile(holder, file);
            } else if (!message.isOutgoing()) {
                String id = String.valueOf(AttachmentManager.getRid(attachment));
                String ext = AttachmentManager.getExtension(attachment);

                ImageDownloadTask dTask = new ImageDownloadTask(this);
                // The two zero arguments become the integer parameters that ImageDownloadTask
                // parses.
                dTask.execute(id, String.valueOf(0), String.valueOf(0), fileName, ext);
            }
        }
        holder.attachmentContainer.setVisibility(View.VISIBLE);
        // The click listener is attached only once the file exists, so an image still downloading
        // is not clickable from this bind.
        if (new File(StorageUtils.getStoragePath("attachments/"), fileName).exists()) {
            setupRowListener(holder);
        }
    }

    @Override
    public final void togglePlayback() {
        // With no file name, nothing is opened.
        if (!StringUtils.isEmpty(fileName)) {
            Uri uri = Uri.parse("file://" + StorageUtils.getStoragePath("attachments/")
                    + fileName);
            new StringBuilder("MessagesList: open image").append(uri);
            Log2.debug();
            Intent thisIntent = new Intent(rowContext.activity, ImageViewer.class);
            ImageViewer.putImageUri(thisIntent, uri.toString());
            rowContext.activity.startActivity(thisIntent);
        }
    }

    @Override
    public final int getAvatarOffset() {
        return 0;
    }

    @Override
    public final boolean isClickable() {
        return true;
    }

    @Override
    public final File getFile() {
        // Returns null rather than the attachments file; getImageUri gives the local location
        // instead.
        return null;
    }

    @Override
    public final int getRowType() {
        return 0;
    }

    @Override
    public final void setPlaceholder(ImageView attachmentImage) {
        // Loads the same file URI that getImageUri builds, through the shared image loader.
        imageLoader.displayImage(getImageUri().toString(), attachmentImage);
    }

    @Override
    public final boolean handleClick() {
        togglePlayback();
        return true;
    }

    @Override
    public final void adjustLayout(MessageViewHolder holder) {
    }

    /**
     * Joins the storage path and fileName with no separator inserted, unlike the check in
     * bindHolder, which uses the two-argument File constructor.
     */
    public final Uri getImageUri() {
        String filePath = StorageUtils.getStoragePath("attachments/");
        return Uri.parse("file://" + filePath + fileName);
    }
}
