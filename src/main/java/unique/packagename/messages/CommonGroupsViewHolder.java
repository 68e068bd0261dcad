/*
 * Keeps one group row's avatar, name and members views, plus the adapter that made it, so getView
 * can reuse them.
 */
package unique.packagename.messages;

import android.widget.ImageView;
import android.widget.TextView;

final class CommonGroupsViewHolder {

	public ImageView avatar;
	public TextView name;
	public TextView members;

	final CommonGroupsAdapter adapter;

	CommonGroupsViewHolder(CommonGroupsAdapter adapter) {
		this.adapter = adapter;
	}
}
