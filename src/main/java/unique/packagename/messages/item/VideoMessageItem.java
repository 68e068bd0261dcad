/*
 * Shows a video attachment row with a thumbnail and play icon. bindHolder and setPlaceholder both
 * go through showVideoThumbnail, which uses a local thumbnail file generated next to an existing
 * video, or a server thumbnail URL for a missing incoming video. displayThumbnail records the
 * chosen URL in mediaUrl and hands it to the shared image loader. A click starts
 * CustomRecorderPlayer with a local file URI for outgoing video or a server URL for incoming
 * video, plus the last thumbnail URL.
 */
package unique.packagename.messages.item;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.features.recorder.CustomRecorderPlayer;
import unique.packagename.util.ImageLoaderHolder;
import unique.packagename.util.StorageUtils;

public final class VideoMessageItem extends AttachmentRow {

    /**
     * The last thumbnail URL passed to displayThumbnail; it stays null until a thumbnail is shown,
     * and togglePlayback sends it to the player as it is.
     */
    private String mediaUrl;

    protected VideoMessageItem(Message message, ChatContext rowContext) {
        super(message, rowContext);
    }

    @Override
    public final void configureLayout(View view) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();

        holder.attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.bodyText.setVisibility(View.GONE);
        holder.attachmentContainer.setVisibility(View.VISIBLE);
        holder.attachmentImage.setImageResource(R.drawable.background_attachments);
        holder.audioSection.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.messageLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final void bindHolder(MessageViewHolder holder) {
        // The same state value that LocationMessageItem sets.
        holder.state = 0x03;

        // The video background and a transparent image show until the thumbnail loader replaces
        // them.
        holder.attachmentImage.setBackgroundResource(R.drawable.bck_video);
        holder.attachmentImage.setImageResource(android.R.color.transparent);

        String filePath = StorageUtils.getStoragePath("attachments/");
        File file = new File(filePath, fileName);

        holder.attachmentImage.setVisibility(View.VISIBLE);

        // The listener is created with holder.position and updates the bound holder's spinner and
        // image view as loading progresses.
        showVideoThumbnail(new ThumbnailTarget(this, holder.attachmentImage, holder, buildRoundedOptions()),

        new AttachmentLoadListener(holder.position) {

            @Override
            public void onLoadStarted(View view) {
                Log2.debug();
                holder.attachmentSpinner.setVisibility(View.GONE);
                ImageView imageView = (ImageView) view;

                // While loading, the play background is shown centred in place of the thumbnail.
                imageView.setBackgroundResource(R.drawable.bck_video_play);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            @Override
            public void onLoadSucceeded(View view) {
                // The spinner is hidden when the load succeeds, starts or fails.
                holder.attachmentSpinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(View view) {
                Log2.debug();
                holder.attachmentSpinner.setVisibility(View.GONE);
                ImageView imageView = (ImageView) view;

                // A failed load clears the background, leaving the image view without the video
                // frame.
                imageView.setBackgroundDrawable(null);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.invalidate();
            }

            @Override
            public void onLoadCancelled(View view) {
            }
        });

        // Unlike ImageMessageItem, the click listener is set whether or not the video file exists
        // locally.
        setupRowListener(holder);
    }

    @Override
    public final void togglePlayback() {
        Uri uri = getMediaUri();

        final String title = VippieApplication.getDisplayName(message.address);

        final Intent intent = new Intent(rowContext.activity, CustomRecorderPlayer.class);
        intent.setAction(CustomRecorderPlayer.ACTION_PLAY_VIDEO);
        CustomRecorderPlayer.putVideoUri(intent, uri);
        CustomRecorderPlayer.putTitle(intent, title);
        CustomRecorderPlayer.putThumbnailUrl(intent, mediaUrl);
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition animation when the player opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        rowContext.activity.startActivity(intent);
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
        // For incoming video this is the path part of the server URL, not a file on the device.
        return new File(getMediaUri().getPath());
    }

    @Override
    public final int getRowType() {
        return 1;
    }

    @Override
    public final void setPlaceholder(ImageView attachmentImage) {
        // No holder is given, so displayThumbnail skips loadThumbnail, and the listener ignores
        // every load event.
        showVideoThumbnail(new ThumbnailTarget(this, attachmentImage, null,
                AttachmentRow.buildPlaceholderOptions().build()),

        new AttachmentLoadListener(0) {

            @Override
            public void onLoadStarted(View view) {
            }

            @Override
            public void onLoadSucceeded(View view) {
            }

            @Override
            public void onLoadFailed(View view) {
            }

            @Override
            public void onLoadCancelled(View view) {
            }

            public void onStarted(View view) {
            }

            public void onCancelled(View view) {
            }

            public void onComplete(View view) {
            }

            public void onFailed(View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }
        });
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
     * Uses a local file thumbnail when the video exists, creating it once. A missing incoming
     * video gets a server thumbnail, and a missing outgoing one gets none.
     */
    private void showVideoThumbnail(final ThumbnailTarget target,
            final AttachmentLoadListener displayImageListener) {
        String filePath = StorageUtils.getStoragePath("attachments/");
        File file = new File(filePath, fileName);
        File parent = null;
        String argh = "_thumb";

        if (file.exists()) {

            parent = file.getParentFile();
            String name = file.getName();
            int dotIndex = name.lastIndexOf(".");

            // dotIndex > 0 strips the extension but keeps a name with a single leading dot, such
            // as .clip, whole.
            if (dotIndex > 0)
                name = name.substring(0, dotIndex);

            // The thumbnail sits beside the video with _thumb prefixed and no extension: clip.mp4
            // in the attachments folder gives _thumbclip there.
            final File thumbnail = new File(parent + File.separator + argh + name);

            new StringBuilder("MessagesListAdapter: video thumb file: ").append(thumbnail);
            Log2.debug();

            if (!thumbnail.exists()) {
                // The thumbnail is generated and saved on the calling thread; only the display is
                // posted to the row handler.
                StorageUtils.saveBitmap(StorageUtils.createVideoThumbnail(file.getPath()), thumbnail.getPath());
                rowContext.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayThumbnail(target, "file://" + thumbnail.getAbsolutePath(),
                                displayImageListener);
                    }
                });
            } else {
                displayThumbnail(target, "file://" + thumbnail.getAbsolutePath(),
                        displayImageListener);
            }
        } else if (!message.isOutgoing()) {
            // Reached only for a missing incoming video; a missing outgoing one shows nothing and
            // leaves mediaUrl unchanged. The URL is the resolved /attachment/thumbnail path plus
            // the id, so id 42 ends in /attachment/thumbnail/42.
            String id = String.valueOf(attachmentId);
            displayThumbnail(target, VippieApplication.getStartupHelper().resolveUrl("/attachment/thumbnail") + "/" + id,
                    displayImageListener);
        }
    }

    private Uri getMediaUri() {
        Uri uri;
        // Outgoing video plays from local storage; incoming video streams from the server by
        // attachment id.
        if (message.isOutgoing()) {
            String filePath = StorageUtils.getStoragePath("attachments/");
            // The file URI joins the storage path and fileName directly, as
            // ImageMessageItem.getImageUri does.
            uri = Uri.parse("file://" + filePath + fileName);
        } else {
            // Example: attachment id 42 streams from the resolved /attachment URL followed by /42.
            String id = String.valueOf(attachmentId);

            uri = Uri.parse(VippieApplication.getStartupHelper().resolveUrl("/attachment") + "/" + id);
        }
        return uri;
    }

    final void displayThumbnail(ThumbnailTarget target, String url,
            AttachmentLoadListener listener) {
        // Set before the load starts, so a later click passes this URL even if the image load
        // fails.
        mediaUrl = url;
        if (target.holder != null) {
            loadThumbnail(target.holder, url);
        }

        ImageView imageView = target.view;
        DisplayImageOptions displayImageOptions = target.options;
        // Loads through the shared ImageLoaderHolder instance with the target's options and the
        // given listener.
        ImageLoaderHolder.getInstance(rowContext.activity).displayImage(url, imageView,
                displayImageOptions, listener);
    }
}
