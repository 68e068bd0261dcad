package unique.packagename.registration;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;

/**
 * Sends the checked radio id and checkbox state; with nothing checked the dialog is cancelled.
 */
public final class RegistrationDialogs$4 implements ActionCallback {
	final RadioGroup radioGroup;
	final ActionCallback callback;
	final CheckBox checkBox;

	public RegistrationDialogs$4(RadioGroup radioGroup, ActionCallback callback, CheckBox checkBox) {
		this.radioGroup = radioGroup;
		this.callback = callback;
		this.checkBox = checkBox;
	}

	@Override
	public void onAction(RegistrationDialog dialog, Object... args) {
		int selected = radioGroup.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when nothing is checked.
		if (selected >= 0) {
			callback.onAction(dialog, selected, checkBox.isChecked());
		} else {
			dialog.dialog.cancel();
		}
	}
}
