/*
 * Dialpad variant whose layout override returns the same dialer layout that Dialpad itself uses,
 * so it behaves just like the base dialpad.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.northeastvoip.ocy.R;

/**
 * Dialpad that uses the regular dialer layout.
 */
public class DialpadContacts extends Dialpad {
    
    public DialpadContacts(Context context) {
		super(context);
	}

	public DialpadContacts(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialer_dialpad;
	};

}
