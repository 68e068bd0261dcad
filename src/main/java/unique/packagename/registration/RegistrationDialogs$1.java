package unique.packagename.registration;

import android.widget.EditText;

import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;

/**
 * Passes the text field's current contents on as the single argument.
 */
public final class RegistrationDialogs$1 implements ActionCallback {
	final EditText editText;
	final ActionCallback callback;

	public RegistrationDialogs$1(EditText editText, ActionCallback callback) {
		this.editText = editText;
		this.callback = callback;
	}

	@Override
	public void onAction(RegistrationDialog dialog, Object... args) {
		callback.onAction(dialog, editText.getText().toString());
	}
}
