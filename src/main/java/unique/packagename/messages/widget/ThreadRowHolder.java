package unique.packagename.messages.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A collection of views used to render a particular row of a Message Threads list view
 *
 */
public final class ThreadRowHolder {
    public ImageView avatar;
    public ImageView avatarStatus;
    public TextView address;
    public TextView preview;
    public TextView date;

    public ImageView externalIcon;

    public TextView unreadCount;

    public View contactLine;
    public View archivedView;

    /**
     * Instances are made by the adapters in this package and their subclasses.
     */
    protected ThreadRowHolder() {
    }
}
