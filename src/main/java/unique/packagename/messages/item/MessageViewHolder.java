/*
 * Caches the views of one message row, looked up once by id in fromView. It also holds per-bind
 * values that the row classes write: position for filtering image callbacks, state for the
 * thumbnail shape, and a click listener. Attachment rows expect the holder to be stored as the row
 * view's tag.
 */
package unique.packagename.messages.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.northeastvoip.ocy.R;

import unique.packagename.widget.MessageBodyText;

public final class MessageViewHolder
{

    public ProgressBar attachmentSpinner;
    public ImageView avatarImage;
    public TextView addressText;
    public MessageBodyText bodyText;
    public LinearLayout messageLayout;
    public TextView captionText;
    public ImageView attachmentImage;
    public ImageView sentIcon;
    public ImageView readIcon;
    public ImageView deliveredIcon;
    /**
     * AttachmentLoadListener compares this with the image view's Integer tag; fromView leaves it
     * at 0 for the caller to set.
     */
    public int position;
    public TextView dateText;
    /**
     * Set by setupRowListener and cleared at the start of each bindText, so a recycled holder does
     * not keep the previous row's listener.
     */
    public View.OnClickListener clickListener;
    public LinearLayout backgroundLayout;
    public ViewGroup dateFrame;
    public ImageView playIcon;
    /**
     * Shape code read by loadThumbnail: 0 means unknown until measured, 1 portrait, 2 landscape
     * and 3 square. Other values, such as the audio row's -1, get the default size. It starts at
     * 0.
     */
    public int state;
    public View audioSection;
    public ImageView audioStopButton;
    public ImageView audioPlayButton;
    public ImageView audioDownloadButton;
    public ProgressBar audioProgress;
    public TextView audioDuration;
    public View starView;
    public DonutProgress downloadProgress;
    public FrameLayout attachmentContainer;

    public MessageViewHolder()
    {
        state = 0;
    }

    /**
     * An id missing from the inflated layout leaves its field null, so callers must handle absent
     * views. The three audio buttons are cast to ImageButton, so those ids must be ImageButtons.
     * Only the views are filled here; position, state and clickListener keep their defaults.
     */
    public static MessageViewHolder fromView(View view)
    {
        MessageViewHolder viewholder = new MessageViewHolder();
        viewholder.avatarImage = (ImageView)view.findViewById(R.id.avatar_image);
        viewholder.addressText = (TextView)view.findViewById(R.id.messages_list_row_address);
        viewholder.bodyText = (MessageBodyText)view.findViewById(R.id.messages_list_row_text);
        viewholder.dateText = (TextView)view.findViewById(R.id.messages_list_row_date);
        viewholder.dateFrame = (ViewGroup)view.findViewById(R.id.text_date_frame);
        viewholder.attachmentImage = (ImageView)view.findViewById(R.id.messages_list_row_attachment_img);
        viewholder.attachmentSpinner = (ProgressBar)view.findViewById(R.id.messages_list_row_attachment_spinner);
        viewholder.attachmentContainer = (FrameLayout)view.findViewById(R.id.messages_list_row_attachment_container);
        viewholder.downloadProgress = (DonutProgress)view.findViewById(R.id.message_attachment_progress_bar);
        viewholder.sentIcon = (ImageView)view.findViewById(R.id.messages_message_sent);
        viewholder.deliveredIcon = (ImageView)view.findViewById(R.id.messages_message_delivered);
        viewholder.readIcon = (ImageView)view.findViewById(R.id.messages_message_read);
        viewholder.messageLayout = (LinearLayout)view.findViewById(R.id.messages_message);
        viewholder.audioSection = view.findViewById(R.id.frame_section_audio);
        viewholder.audioPlayButton = (ImageButton)view.findViewById(R.id.messages_list_row_audio_start);
        viewholder.audioStopButton = (ImageButton)view.findViewById(R.id.messages_list_row_audio_stop);
        viewholder.audioDownloadButton = (ImageButton)view.findViewById(R.id.messages_list_row_audio_download);
        viewholder.audioProgress = (ProgressBar)view.findViewById(R.id.messadpges_list_row_audio_player_progress_bar);
        viewholder.audioDuration = (TextView)view.findViewById(R.id.messages_list_row_audio_player_duration);
        viewholder.backgroundLayout = (LinearLayout)view.findViewById(R.id.messages_message_background);
        viewholder.captionText = (TextView)view.findViewById(R.id.messages_list_row_caption);
        viewholder.playIcon = (ImageView)view.findViewById(R.id.messages_list_row_attachment_img_play);
        viewholder.starView = view.findViewById(R.id.messages_star);
        return viewholder;
    }
}
