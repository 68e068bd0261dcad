/*
 * Registration dialog that differs only in its window theme, using the app's transparent style
 * instead of the platform's translucent one.
 */
package unique.packagename.ui.dialog;

import android.app.Activity;

import com.northeastvoip.ocy.R;

public final class TransparentRegistrationDialog extends RegistrationDialog {

	public TransparentRegistrationDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected final int getThemeResId() {
		return R.style.Theme_Transparent;
	}

}
