/*
 * Dialpad variant that only swaps in the in-call layout, returning 0 in the layout editor;
 * everything else is inherited from Dialpad.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.northeastvoip.ocy.R;

/**
 * In-call dialpad layout
 */
public class DialpadCalling extends Dialpad {

    public DialpadCalling(Context context) {
		super(context);
	}

	public DialpadCalling(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected int getLayoutId() {
		return isInEditMode() ? 0 : R.layout.calling_dialpad;
	}

}
