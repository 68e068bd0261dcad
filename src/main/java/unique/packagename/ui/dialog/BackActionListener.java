/*
 * Click listener that runs an action for a RegistrationDialog's back button, passing the dialog,
 * unless the dialog's click guard rejects the click as a repeat.
 */
package unique.packagename.ui.dialog;

import android.view.View;
import android.view.View.OnClickListener;

public final class BackActionListener implements OnClickListener {

	final ActionCallback action;
	final RegistrationDialog dialog;

	public BackActionListener(RegistrationDialog dialog, ActionCallback action) {
		this.dialog = dialog;
		this.action = action;
	}

	@Override
	public final void onClick(View v) {
		if (dialog.clickGuard.acceptClick(dialog.backButton)) {
			action.onAction(dialog.self);
		}
	}
}
