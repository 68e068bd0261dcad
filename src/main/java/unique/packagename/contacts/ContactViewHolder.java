/*
 * Plain container of public references to the views of one contact row, with no behavior of its
 * own. Each field stays null until the code that builds the row assigns it.
 */
package unique.packagename.contacts;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unique.packagename.widget.CheckableRelativeLayout;

/**
 * Holds the views of a single contact row.
 */
final class ContactViewHolder {
    public ImageView icon, presenceIcon, muteIcon, avatarIcon, photo, badge;
    public TextView nameText, secondaryText;
    public CheckBox checkBox, secondCheckBox;
    public CheckableRelativeLayout container;
    public LinearLayout actionsLayout;
    public FrameLayout frame;

}
