/*
 * Caches one codec row's name text, its enabled checkbox and that checkbox's listener.
 */
package unique.packagename.codec;

import android.widget.CheckBox;
import android.widget.TextView;

final class CodecViewHolder {
	TextView name;
	CheckBox enabledBox;
	CodecCheckedListener listener;

	CodecViewHolder() {
	}
}
