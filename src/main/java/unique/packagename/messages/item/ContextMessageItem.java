/*
 * Wraps a message in a row that shows its stored body as plain text, with no HTML formatting,
 * links or click action; the view's tag must hold a MessageViewHolder.
 */
package unique.packagename.messages.item;

import android.content.Context;
import android.view.View;

import com.jalvatra.messages.Message;

public final class ContextMessageItem extends BaseMessageItem implements MessageItem {

    @SuppressWarnings("unused") private final Context context;

    public ContextMessageItem(Message message, Context context) {
        super(message);
        this.context = context;
    }

    @Override
    public final void configureLayout(View view) {
        view.getTag();
    }

    @Override
    public final void bindText(View view) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();

        // Uses the body unchanged, while getSummary returns the tilde-unescaped copy cached by the
        // base class.
        holder.bodyText.setText(message.body);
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
    }
}
