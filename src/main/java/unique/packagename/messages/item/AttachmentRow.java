/*
 * Base class for message rows that show an attachment. The constructor parses the first attachment
 * in the message body and derives its id, file name and type. bindText sets the holder's shape
 * state from the type, lets the subclass bindHolder adjust state, visibility and listeners, sizes
 * the image through loadThumbnail, and shows the download ring while a transfer is in progress.
 * displayImage sizes the view from the real file before handing it to the shared image loader,
 * whose callbacks are filtered by row position. The static initializer builds four option sets
 * once.
 */
package unique.packagename.messages.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.Attachment;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.ui.DimensionUtils;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;
import unique.packagename.widget.RoundedImageView;

public abstract class AttachmentRow extends BaseMessageItem implements MessageItem
{

    public static final DisplayImageOptions thumbnailOptions;
    public static final DisplayImageOptions thumbnailOptionsNoFade;
    public static final DisplayImageOptions placeholderOptions;
    protected static final DisplayImageOptions loadingOptions;
    protected ImageLoader imageLoader;
    protected ChatContext rowContext;
    /**
     * First attachment parsed from the message body; the id, file name and type below are all
     * derived from it once, in the constructor.
     */
    protected final Attachment attachment;
    protected final String attachmentId;
    protected final String fileName;
    protected final int attachmentType;

    protected AttachmentRow(Message message, ChatContext chatcontext)
    {
        super(message);
        imageLoader = ImageLoader.getInstance();
        rowContext = chatcontext;
        attachment = Attachment.parseFirst(message.body);
        attachmentId = AttachmentManager.getRid(attachment);
        // File name is the id followed by the manager's extension, e.g. id abc with extension .jpg
        // gives abc.jpg; the subclasses and the save task look for this same name under
        // attachments/.
        fileName = (new StringBuilder()).append(attachmentId).append(AttachmentManager.getExtension(attachment)).toString();
        attachmentType = AttachmentManager.getOrId(attachment);
    }

    public final String getAttachmentPath()
    {
        return (new StringBuilder()).append(StorageUtils.getStoragePath("attachments/")).append(fileName).toString();
    }

    @Override
    public final void bindText(View view)
    {
        MessageViewHolder vh = (MessageViewHolder)view.getTag();
        // getProgress must not return null here, because the value is unboxed below.
        Integer progress = VippieApplication.getSipManager().getAttachmentManager().getProgress(attachmentId);
        // State is set from the attachment type before bindHolder so the subclass can override it
        // (the audio row sets -1). Clearing clickListener first keeps a recycled holder from
        // carrying the previous row's listener.
        vh.state = attachmentType;
        vh.clickListener = null;
        bindHolder(vh);
        vh.captionText.setText(attachment.caption);
        // Empty caption hides the caption view.
        if (vh.captionText.getText().toString().isEmpty())
        {
            vh.captionText.setVisibility(View.GONE);
        }
        // No file name is passed, so a holder still in state 0 cannot be measured and
        // loadThumbnail falls to square sizing (state 3).
        String s = null;
        loadThumbnail(vh, s);
        // The ring is hidden once the transfer has failed or completed; any other value is shown
        // on the ring as progress.
        if (progress.intValue() == AttachmentManager.PROGRESS_FAILED.intValue() || progress.intValue() == AttachmentManager.PROGRESS_COMPLETE.intValue())
        {
            setProgressVisible(false, vh);
            return;
        } else
        {
            vh.downloadProgress.setProgress(progress);
            setProgressVisible(true, vh);
            return;
        }
    }

    @Override
    public void configureLayout(View view)
    {
        MessageViewHolder vh = (MessageViewHolder)view.getTag();
        ImageView attachmentImage = vh.attachmentImage;
        // Only a RoundedImageView gets corner colours: the green resource for outgoing messages
        // and white for incoming ones.
        if(attachmentImage instanceof RoundedImageView)
        {
			if (message.isOutgoing())
			{
                ((RoundedImageView)attachmentImage).setRoundedCorners(R.color.vippie_green);
            } else
            {
                ((RoundedImageView)attachmentImage).setRoundedCorners(android.R.color.white);
            }
        }
    }

    public String getAttachmentId()
    {
        return attachmentId;
    }

    public abstract int getAvatarOffset();

    public abstract void setPlaceholder(ImageView imageview);

    public abstract void bindHolder(MessageViewHolder messageviewholder);

    public abstract void togglePlayback();

    public abstract int getRowType();

    private static void setProgressVisible(boolean visible, MessageViewHolder vh)
    {
        if (visible)
        {
            vh.downloadProgress.setVisibility(View.VISIBLE);
        } else
        {
            vh.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the attachment image's layout size from vh.state and the display size. State 0 is
     * resolved first by reading only the image bounds of filename, and the loop then runs once
     * more to size for the resolved state, so it runs at most twice. With a 1080x1920 display, a
     * 120px avatar, 10dp = 30px and offset 0, the available space is 930: landscape (2) gives
     * 930x523, portrait (1) gives 465x826 and square (3) gives 930x930.
     */
    protected final void loadThumbnail(MessageViewHolder vh, String filename)
    {
        while (true)
        {
            Display display = ((WindowManager)rowContext.activity.getSystemService("window")).getDefaultDisplay();
            int availableSpace = computeImageSize(display.getWidth());
            ViewGroup.LayoutParams lparams = vh.attachmentImage.getLayoutParams();
            switch (vh.state) {
                // States other than 0 to 3, such as the audio row's -1, get the full available
                // width and a height of one avatar size.
                default:
                    Log2.debug();
                    lparams.width = availableSpace;
                    lparams.height = rowContext.activity.getResources().getDimensionPixelSize(R.dimen.messages_avatar_size);
                    return;

                case 0:
                    // Unknown shape: measure the file to choose portrait (1) or landscape (2), or 3 without a file
                    Log2.debug();
                    if (!StringUtils2.isEmpty(filename)) {
                        String path = filename.replace("file://", "");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels. Only a strictly wider image counts as landscape, so a square
                        // image counts as portrait.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        vh.state = options.outHeight < options.outWidth ? 2 : 1;
                    } else {
                        vh.state = 3;
                    }
                    filename = null;
                    // Loops again so that the now-resolved state picks its size.
                    continue;

                case 1:
                    Log2.debug();
                    sizeFromDisplay(display, lparams);
                    // Half the square width, then a 9:16 portrait height.
                    lparams.width /= 2;
                    lparams.height = 16 * lparams.width / 9;
                    return;

                case 2:
                    Log2.debug();
                    lparams.width = availableSpace;
                    // Full available width with a 16:9 landscape height.
                    lparams.height = 9 * lparams.width / 16;
                    return;

                case 3:
                    Log2.debug();
                    sizeFromDisplay(display, lparams);
                    return;
            }
        }
    }

    @Override
    public String getSummary()
    {
        return fileName;
    }

    /**
     * Width left for the image: the given width minus one avatar size and a 10dp margin, plus the
     * subclass offset. The audio row makes that offset negative, which subtracts a second avatar
     * size.
     */
    private int computeImageSize(int i)
    {
        return (i - rowContext.activity.getResources().getDimensionPixelSize(R.dimen.messages_avatar_size)) - DimensionUtils.dpToPx(rowContext.activity, 10F) + getAvatarOffset();
    }

    /**
     * Uses the shorter display side so the square fits in either orientation; width and height end
     * up equal.
     */
    private void sizeFromDisplay(Display display, ViewGroup.LayoutParams layoutparams)
    {
        layoutparams.width = computeImageSize(Math.min(display.getWidth(), display.getHeight()));
        layoutparams.height = layoutparams.width;
    }

    protected final void loadFile(MessageViewHolder vh, File file)
    {
        displayImage(vh, (new StringBuilder()).append("file://").append(file.getAbsolutePath()).toString());
    }

    /**
     * Sizes the view from the local path first, so a holder in state 0 is measured from the real
     * file, then loads through the shared loader with loadingOptions. The listener is tied to
     * vh.position, so callbacks for a row that has since been rebound are ignored.
     */
    protected final void displayImage(final MessageViewHolder vh, String uri)
    {
        Log2.debug();
        loadThumbnail(vh, uri.replace("file://", ""));
        imageLoader.displayImage(uri, vh.attachmentImage, loadingOptions, new AttachmentLoadListener(vh.position) {

            @Override
            public void onLoadStarted(View view)
            {
                vh.attachmentSpinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadSucceeded(View view)
            {
            	Log2.debug();
                // Every outcome hides the spinner; on success the placeholder background is also
                // cleared and the bitmap is centre-cropped to fill the sized view.
                vh.attachmentSpinner.setVisibility(View.GONE);
                view.setBackgroundDrawable(null);
                ((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadFailed(View view)
            {
                vh.attachmentSpinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadCancelled(View view)
            {
                onLoadStarted(view);
            }
        });
    }

    /**
     * Routes taps on the row to togglePlayback. setWrapContent with mode 1 falls to its default
     * branch and leaves the container layout unchanged.
     */
    protected final void setupRowListener(MessageViewHolder viewholder)
    {
        setWrapContent(viewholder, 1);
        viewholder.clickListener = new View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                togglePlayback();
            }

        };
    }

    /**
     * Mode 2 sets the attachment container to wrap content (-2 is WRAP_CONTENT) in both
     * directions; any other mode does nothing.
     */
    public static void setWrapContent(MessageViewHolder vh, int mode)
    {
        switch (mode) {
            case 2:
            {
                ViewGroup.LayoutParams layoutParams = vh.attachmentContainer.getLayoutParams();
                layoutParams.width = -2;
                layoutParams.height = -2;
                break;
            }
            default:
                break;
        }
    }

    public abstract File getFile();

    @Override
    public boolean isClickable()
    {
        return true;
    }

    @Override
    public boolean handleClick()
    {
        togglePlayback();
        return true;
    }

    /**
     * Rounded corners of 11dp over the EXACTLY-scaled placeholder options. The options are built
     * on each call because the radius in pixels depends on the activity's density.
     */
    protected final DisplayImageOptions buildRoundedOptions()
    {
        int i = DimensionUtils.dpToPx(rowContext.activity, 11F);
        DisplayImageOptions.Builder builder = buildPlaceholderOptions();
        builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(i));
        return builder.build();
    }

    /**
     * Built once when the class loads. thumbnailOptions caches only in memory and clears the view
     * before each load. thumbnailOptionsNoFade also caches on disk and leaves the previous image
     * in place while loading. placeholderOptions and loadingOptions are configured identically:
     * the attachment background shown while loading, NONE_SAFE scaling, and memory and disk
     * caching.
     */
    static 
    {
        DisplayImageOptions.Builder thumbnailBuilder = (new DisplayImageOptions.Builder()).bitmapConfig(Bitmap.Config.RGB_565);
        thumbnailBuilder.cacheInMemory(true);
        thumbnailBuilder.resetViewBeforeLoading(true);
        thumbnailOptions = thumbnailBuilder.build();

        DisplayImageOptions.Builder noFadeBuilder = (new DisplayImageOptions.Builder()).bitmapConfig(Bitmap.Config.RGB_565);
        noFadeBuilder.cacheInMemory(true);
        noFadeBuilder.cacheOnDisk(true);
        noFadeBuilder.resetViewBeforeLoading(false);
        thumbnailOptionsNoFade = noFadeBuilder.build();

        DisplayImageOptions.Builder placeholderBuilder = new DisplayImageOptions.Builder();
        placeholderBuilder.showImageOnLoading(R.drawable.background_attachments);
        DisplayImageOptions.Builder placeholderConfigBuilder = placeholderBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        placeholderConfigBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE);
        placeholderConfigBuilder.cacheInMemory(true);
        placeholderConfigBuilder.resetViewBeforeLoading(true);
        placeholderConfigBuilder.cacheOnDisk(true);
        placeholderOptions = placeholderConfigBuilder.build();

        DisplayImageOptions.Builder loadingBuilder = new DisplayImageOptions.Builder();
        loadingBuilder.showImageOnLoading(R.drawable.background_attachments);
        DisplayImageOptions.Builder loadingConfigBuilder = loadingBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        loadingConfigBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE);
        loadingConfigBuilder.cacheInMemory(true);
        loadingConfigBuilder.resetViewBeforeLoading(true);
        loadingConfigBuilder.cacheOnDisk(true);
        loadingOptions = loadingConfigBuilder.build();
    }

	/**
	 * Returns the builder unbuilt so callers such as buildRoundedOptions can add a displayer.
	 * Unlike the static sets, it scales EXACTLY to the view.
	 */
	static DisplayImageOptions.Builder buildPlaceholderOptions() {
		DisplayImageOptions.Builder defaultOptionsBuilder = new DisplayImageOptions.Builder();
		defaultOptionsBuilder.showImageOnLoading(R.drawable.background_attachments);
		DisplayImageOptions.Builder argbBuilder = defaultOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		argbBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
		argbBuilder.cacheInMemory(true);
		argbBuilder.resetViewBeforeLoading(true);
		argbBuilder.cacheOnDisk(true);
		
		return argbBuilder;
	}
}
