package unique.packagename.messages.item;

import android.content.res.Resources;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;

import unique.packagename.messages.MessageHtmlFormatter;
import unique.packagename.messages.TildeEscaper;

/**
 * Shared message state; the unescaped and formatted text are computed once, on first use.
 */
public class BaseMessageItem {

    private String formattedText;
    private String rawText;

    protected boolean linksEnabled;

    public Message message;

    public BaseMessageItem(Message message) {
        this.message = message;
    }

    protected final void applyTextStyle(MessageViewHolder holder) {
        //
        // apply text related styles
        //

        final Resources resources = holder.dateText.getResources();

        // Only incoming rows change the date style; outgoing rows keep whatever the view already
        // has.
        if (!message.isOutgoing()) {

            holder.dateText.setShadowLayer(20, 0, 0,
                    resources.getColor(R.color.transparent));

            holder.dateText
                    .setTextColor(resources
                            .getColor(R.color.text_noneditable_messages));
        }
    }

    /**
     * @return formatted text using {@link MessageHtmlFormatter}.
     */
    public final String getFormattedText() {
        // Computed once. A later change to message.body is not picked up.
        if (formattedText == null) {
            formattedText = MessageHtmlFormatter.format(getRawText());
        }
        return formattedText;
    }

    /**
     * Unescapes string (see {@link TildeEscaper#unescape(String)}) and stores
     * it for later usage.
     */
    protected final String getRawText() {
        if (rawText == null) {
            // The same rule holds: the first unescape result is kept for the item's lifetime.
            rawText = TildeEscaper.unescape(message.body);
        }

        return rawText;
    }
}
