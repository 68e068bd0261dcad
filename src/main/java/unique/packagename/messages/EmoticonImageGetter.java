package unique.packagename.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

/**
 * Resolves emoticon images referenced in an html message.
 *
 */
public final class EmoticonImageGetter implements Html.ImageGetter {

    /**
     * Icon width and height are fixed when the getter is built; each constructor picks a different
     * size.
     */
    private Context context;
    private int iconWidth;
    private int iconHeight;

    /**
     * Creates the image getter with the icon size used in messages.
     *
     * @param context context where this instance will be used
     */
    public EmoticonImageGetter(Context context) {
        this.context = context;
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_width);
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_height);
    }

    /**
     * Creates the image getter with the icon size used in message threads.
     */
    public EmoticonImageGetter(Context context, byte threadsVariant) {
        this.context = context;
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_threads_icon_width);
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_threads_icon_height);
    }

    @Override
    public final Drawable getDrawable(String source) {
        Drawable drawable = null;
        try {
            int iconResource = Emoticons.getIconResource(source);
            drawable = this.context.getResources().getDrawable(iconResource);
            // Bounds must be set or the drawable renders with zero size inside the text.
            drawable.setBounds(0, 0, iconWidth, iconHeight);
        } catch (Exception e) {
            new StringBuilder("EmotIconsImageGetter error: ").append(e);
            Log2.warning();
            drawable = null;
        }
        return drawable;
    }
}
