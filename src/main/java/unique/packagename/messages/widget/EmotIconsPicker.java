/*
 * A RelativeLayout that holds the picked-emoticon listener its callers set and names the layout
 * resource for its content; the constructor is protected, so instances come from subclasses or
 * this package.
 */
package unique.packagename.messages.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.northeastvoip.ocy.R;

/**
 * Emoticon picker container.
 */
public final class EmotIconsPicker
		extends RelativeLayout {

	private EmotIconPickedListener emotIconPickedListener;

	public final void setEmotIconPickedListener(EmotIconPickedListener emotIconPickedListener) {
		this.emotIconPickedListener = emotIconPickedListener;
	}

	protected final int getContentLayoutId() {
		return R.layout.messages_emot_icons_picker;
	}

	protected EmotIconsPicker(Context context) {
		super(context);
	}
}
