/*
 * Holder for a vCard row: adds the name view, inner avatar and two action views to the shared base
 * fields.
 */
package unique.packagename.attachment;

import android.widget.ImageView;
import android.widget.TextView;

public final class VcardViewHolder extends MessageViewHolder {
    public TextView nameView;
    public ImageView avatarView;
    public TextView actionLeftView;
    public TextView actionRightView;
}
