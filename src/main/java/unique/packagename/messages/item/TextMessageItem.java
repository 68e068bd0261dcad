/*
 * Shows a plain chat message. The base class unescapes the body and formats it to HTML once, and
 * it is rendered with emoticon images from an EmoticonImageGetter. configureLayout creates that
 * getter and hides the attachment, progress and audio parts, so it has to run before bindText.
 */
package unique.packagename.messages.item;

import android.content.res.Resources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;

import unique.packagename.messages.EmoticonImageGetter;
import unique.packagename.messages.TildeDetector;

public final class TextMessageItem extends BaseMessageItem implements MessageItem {

    private EmoticonImageGetter imageGetter;
    protected ChatContext chatContext;

    protected TextMessageItem(Message message, ChatContext rowContext) {
        super(message);

        chatContext = rowContext;
    }

    @Override
    public final void configureLayout(View view) {
        // Created once per item and reused on every later bind.
        if (imageGetter == null) {
            imageGetter = new EmoticonImageGetter(chatContext.activity);
        }

        MessageViewHolder holder = (MessageViewHolder) view.getTag();

        holder.attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.bodyText.setVisibility(View.VISIBLE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);
        holder.audioSection.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.GONE);

        holder.messageLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final void bindText(View view) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();

        // When TildeDetector.containsTilde matches the body, a fixed unsupported-operation string
        // is shown instead of the formatted text.
        if (TildeDetector.containsTilde(message.body)) {
            holder.bodyText.setText(R.string.messages_unsupported_operation);
        } else {
            String formattedText = getFormattedText();

            holder.bodyText.setText(Html.fromHtml(formattedText, imageGetter, null));

            // The movement method is set in both branches, so a reused TextView never keeps link
            // handling from a previous bind.
            if (linksEnabled) {
                holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.bodyText.setMovementMethod(null);
            }
        }
    }

    @Override
    public final boolean isClickable() {
        return false;
    }

    @Override
    public final String getSummary() {
        return getRawText();
    }

    @Override
    public final boolean handleClick() {
        return false;
    }

    @Override
    public final void adjustLayout(MessageViewHolder holder) {

        // applyTextStyle changes only incoming rows and the block below only outgoing ones, so
        // each row gets one of the two adjustments.
        applyTextStyle(holder);

        final Resources resources = chatContext.activity.getResources();

        // Only outgoing rows get new date margins; incoming rows keep the margins the recycled view
        // had.
        if (message.isOutgoing()) {

            // The cast requires dateFrame's layout params to be LinearLayout params; any other
            // type throws ClassCastException.
            final LinearLayout.LayoutParams dateFrameLayoutParams =
                    (android.widget.LinearLayout.LayoutParams) holder.dateFrame
                            .getLayoutParams();

            // Left and right use the same dimension, top uses the second top margin, and bottom is
            // zero.
            dateFrameLayoutParams
                    .setMargins(resources
                            .getDimensionPixelSize(R.dimen.messages_text_date_margin_left_right),
                            resources
                                    .getDimensionPixelSize(R.dimen.messages_text_date_margin_top2),
                            resources
                                    .getDimensionPixelSize(R.dimen.messages_text_date_margin_left_right),
                            0);

            // Setting the params back makes the view apply the changed margins.
            holder.dateFrame.setLayoutParams(dateFrameLayoutParams);
        }
    }
}
