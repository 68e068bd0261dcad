/*
 * Every override does nothing or returns null, so a screen can hold this in place of a real title
 * holder and call its typing, presence and title methods freely.
 */
package unique.packagename.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Does not display anything. In case we do not need to display any messages.
 *
 */
public final class NullMessageViewHolder extends ChatTitleViewHolder {
    public NullMessageViewHolder(View v) {
        super(v);
    }

    @Override
    public final void showTyping() {
    }

    @Override
    public final void hideTyping() {
        // dummy
    }

    @Override
    public final void setPresence(String presenceText) {
    }

    @Override
    public final void hidePresence() {
        // dummy
    }

    @Override
    public final ImageView getAvatarView() {
        // Returns null here and in getTitleView, so callers that use these views must handle null.
        return null;
    }

    @Override
    public final TextView getTitleView() {
        return null;
    }

    @Override
    public final void showAvatar() {

    }

    @Override
    public final void setTitle(String text) {

    }

    @Override
    public final void setIconVisible(boolean b) {

    }
}
