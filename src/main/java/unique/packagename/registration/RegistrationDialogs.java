/*
 * Three ActionCallback wrappers that read a dialog input view and forward its value to an inner
 * callback. One forwards EditText text, one forwards the checked radio id with a checkbox state,
 * and one forwards a fixed no-choice of -1 and false.
 */
package unique.packagename.registration;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;

/**
 * Holds the ActionCallbacks that RegistrationDialog buttons run.
 */
public final class RegistrationDialogs {
	public static final class TextInputAction implements ActionCallback {
		final EditText editText;
		final ActionCallback callback;

		public TextInputAction(EditText editText, ActionCallback callback) {
			this.editText = editText;
			this.callback = callback;
		}

		@Override
		public void onAction(RegistrationDialog dialog, Object... args) {
			// Incoming args are ignored; only the field's current text is forwarded.
			callback.onAction(dialog, editText.getText().toString());
		}
	}

	public static final class RadioChoiceAction implements ActionCallback {
		final RadioGroup radioGroup;
		final ActionCallback callback;
		final CheckBox checkBox;

		public RadioChoiceAction(RadioGroup radioGroup, ActionCallback callback, CheckBox checkBox) {
			this.radioGroup = radioGroup;
			this.callback = callback;
			this.checkBox = checkBox;
		}

		@Override
		public void onAction(RegistrationDialog dialog, Object... args) {
			int selected = radioGroup.getCheckedRadioButtonId();
			// getCheckedRadioButtonId returns -1 when nothing is checked, so the dialog is then
			// cancelled and the inner callback is not called.
			if (selected >= 0) {
				callback.onAction(dialog, selected, checkBox.isChecked());
			} else {
				dialog.dialog.cancel();
			}
		}
	}

	public static final class NoChoiceAction implements ActionCallback {
		final ActionCallback callback;

		public NoChoiceAction(ActionCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onAction(RegistrationDialog dialog, Object... args) {
			// Uses RadioChoiceAction's argument shape with -1 for no button, and cancels the
			// dialog only after the callback has run.
			callback.onAction(dialog, -1, false);
			dialog.dialog.cancel();
		}
	}
}
