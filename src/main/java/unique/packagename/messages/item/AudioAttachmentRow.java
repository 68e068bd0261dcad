/*
 * Shows a voice-message attachment as an inline player. bindHolder checks attachments/ for the
 * file. If the file is there, it builds a fresh RowVisibility player wired to the holder's play,
 * stop, progress and duration views. If the file is missing on an incoming message, it starts an
 * AttachmentSaveTask, whose completion refreshes the adapter so that the next bind finds the file.
 * configureLayout and bindHolder both stop and release an existing player before replacing it.
 */
package unique.packagename.messages.item;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.features.audio.AudioPlayer;
import unique.packagename.features.recorder.CustomRecorderPlayer;
import unique.packagename.util.StorageUtils;

public final class AudioAttachmentRow extends AttachmentRow
{

    /**
     * Player for the currently bound holder; it stays null until a bind finds the file, and
     * configureLayout resets it to null.
     */
    private AudioPlayer player;

    protected AudioAttachmentRow(Message message, ChatContext chatcontext)
    {
        super(message, chatcontext);
    }

    @Override
    public final void adjustLayout(MessageViewHolder viewholder)
    {
        // Both directions get the same date margins; only incoming messages right-align the
        // duration text.
        applyTextStyle(viewholder);
        Resources resources = rowContext.activity.getResources();
        if (message.isOutgoing())
        {
            android.widget.LinearLayout.LayoutParams layoutparams1 = (android.widget.LinearLayout.LayoutParams)viewholder.dateFrame.getLayoutParams();
            layoutparams1.setMargins(resources.getDimensionPixelSize(R.dimen.messages_text_date_margin_left_right), resources.getDimensionPixelSize(R.dimen.messages_text_date_audio_margin_top_minus), resources.getDimensionPixelSize(R.dimen.messages_text_date_margin_left_right), 0);
            viewholder.dateFrame.setLayoutParams(layoutparams1);
            return;
        } else
        {
            viewholder.audioDuration.setGravity(Gravity.RIGHT);
            android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)viewholder.dateFrame.getLayoutParams();
            layoutparams.setMargins(resources.getDimensionPixelSize(R.dimen.messages_text_date_margin_left_right), resources.getDimensionPixelSize(R.dimen.messages_text_date_audio_margin_top_minus), resources.getDimensionPixelSize(R.dimen.messages_text_date_margin_left_right), 0);
            viewholder.dateFrame.setLayoutParams(layoutparams);
            return;
        }
    }

    /**
     * The argument order must match what AttachmentSaveTask reads: id, extension, file name.
     */
    public final void downloadAttachment()
    {
        (new AttachmentSaveTask(this, (byte)0)).execute(new String[] {
            String.valueOf(attachmentId), attachment.extension, fileName
        });
    }

    @Override
    public final void configureLayout(View view)
    {
        MessageViewHolder vh = (MessageViewHolder)view.getTag();
        vh.attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        vh.bodyText.setVisibility(View.GONE);
        vh.playIcon.setVisibility(View.GONE);
        vh.attachmentContainer.setVisibility(View.VISIBLE);
        vh.attachmentImage.setImageResource(R.drawable.background_attachments);
        vh.audioSection.setVisibility(View.VISIBLE);
        // -2 is WRAP_CONTENT, so the bubble width follows the audio controls.
        vh.messageLayout.getLayoutParams().width = -2;
        // A recycled view must not keep the previous row's player, so that player is stopped,
        // released and dropped here.
        if (player != null)
        {
            releasePlayer();
            player.release();
        }
        player = null;
    }

    @Override
    public final void bindHolder(MessageViewHolder vh)
    {
        // -1 is outside the shapes loadThumbnail knows, so bindText later sizes the hidden image
        // with its default case.
        vh.state = -1;
        vh.attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        File file = new File(StorageUtils.getStoragePath("attachments/"), fileName);
        vh.attachmentImage.setVisibility(View.GONE);
        vh.audioSection.setVisibility(View.VISIBLE);
        if (file.exists())
        {
            vh.audioDownloadButton.setVisibility(View.GONE);
            vh.audioStopButton.setVisibility(View.GONE);
            vh.audioPlayButton.setVisibility(View.VISIBLE);
            vh.attachmentSpinner.setVisibility(View.GONE);
            final Uri fileUri = Uri.parse((new StringBuilder()).append("file://").append(StorageUtils.getStoragePath("attachments/")).append(fileName).toString());
            if (player != null)
            {
                releasePlayer();
                player.release();
            }
            // A new player is built on every bind that finds the file; its isPrepared result
            // decides whether the holder's views are wired and preparation is started.
            player = new RowVisibility(rowContext.activity);
            if (!player.isPrepared())
            {
                AudioPlayer audioPlayer = player;
                audioPlayer.pauseButton = vh.audioStopButton;
                audioPlayer.playButton = vh.audioPlayButton;
                audioPlayer.progressBar = vh.audioProgress;
                player = audioPlayer.setSourceUri(fileUri).setTotalDurationView(vh.audioDuration).setup();
                player.prepare2();
            }
            setupRowListener(vh);
            vh.audioPlayButton.setImageResource(R.drawable.play_arrow2);
            vh.audioPlayButton.setVisibility(View.VISIBLE);
            vh.audioStopButton.setImageResource(R.drawable.square_black);
        } else
        if (!message.isOutgoing())
        {
            // For an incoming message without the file, the download starts at once and tapping
            // the bubble starts another. Every bind while the file is missing also starts a task.
            // An outgoing message without the file only gets the audio section shown.
            downloadAttachment();
            setWrapContent(vh, 2);
            vh.attachmentSpinner.setVisibility(View.GONE);
            vh.attachmentImage.setImageResource(R.drawable.button_attachments_download);
            vh.attachmentImage.setScaleType(ImageView.ScaleType.CENTER);
            vh.messageLayout.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    downloadAttachment();
                }
            });
            vh.audioDownloadButton.setVisibility(View.VISIBLE);
            vh.audioStopButton.setVisibility(View.GONE);
            vh.audioPlayButton.setVisibility(View.GONE);
            // The later call wins, so the spinner ends visible while the download runs.
            vh.attachmentSpinner.setVisibility(View.VISIBLE);
            vh.audioDownloadButton.setImageResource(R.drawable.play_arrow2);
            return;
        }
    }

    @Override
    public final void togglePlayback()
    {
        // Pauses a playing player and plays otherwise; nothing happens if the file is absent or no
        // player exists yet.
        File file = new File(StorageUtils.getStoragePath("attachments/"), fileName);
        if (file.exists())
        {
            // Checks for a player before calling player.isPlaying(), since the row may not
            // have been rebound since the file appeared.
            if (player != null && player.isPlaying())
            {
                if (player != null)
                {
                    player.pause();
                    return;
                }
            } else
            if (player != null)
            {
                player.play2();
                return;
            }
        }
    }

    /**
     * Only stops the player; callers release it themselves afterwards.
     */
    private void releasePlayer()
    {
        if (player == null)
        {
            return;
        } else
        {
            player.stop();
            return;
        }
    }

    @Override
    public final int getAvatarOffset()
    {
        // Negative, so computeImageSize subtracts a second avatar size: with a 1080px display,
        // 120px avatars and 10dp = 30px, the width is 1080 - 120 - 30 - 120 = 810.
        return -rowContext.activity.getResources().getDimensionPixelSize(R.dimen.messages_avatar_size);
    }

    @Override
    public final File getFile()
    {
        // When the local file is missing, this File is built from the path part of the server URL,
        // not from a local file.
        return new File(getFileUri().getPath());
    }

    @Override
    public final int getRowType()
    {
        return 2;
    }

    @Override
    public final void setPlaceholder(ImageView imageview)
    {
        imageview.setBackgroundResource(R.color.vippie_violet);
    }

    private Uri getFileUri()
    {
        // Local file URI when the file exists in attachments/, otherwise the server's /attachment
        // endpoint followed by a slash and the attachment id.
        Uri fileUri = Uri.parse((new StringBuilder()).append("file://").append(StorageUtils.getStoragePath("attachments/")).append(fileName).toString());
        if (!(new File(fileUri.getPath())).exists())
            return Uri.parse((new StringBuilder(VippieApplication.getStartupHelper().resolveUrl("/attachment"))).append("/").append(attachmentId).toString());
        else
            return fileUri;
    }

    @Override
    public final boolean isClickable()
    {
        return true;
    }

    @Override
    public final boolean handleClick()
    {
        // Unlike the parent class, this does not toggle playback and reports the click as
        // unhandled.
        return false;
    }

    public final void openRecorder()
    {
        // Opens the recorder player screen with no transition animation. It passes the local or
        // remote URI from getFileUri, the sender's display name, and the message type and id.
        Uri uri = getFileUri();
        String from = VippieApplication.getDisplayName(message.address);
        Intent intent = new Intent(rowContext.activity, CustomRecorderPlayer.class);
        intent.setAction(CustomRecorderPlayer.ACTION_PLAY_AUDIO);
        CustomRecorderPlayer.putAudioUri(intent, uri);
        CustomRecorderPlayer.putSenderName(intent, from);
        CustomRecorderPlayer.putMessageType(intent, message.type);
        CustomRecorderPlayer.putMessageId(intent, message.id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        rowContext.activity.startActivity(intent);
    }


}
