/*
 * Text watcher shared by all fields of one EmptyFieldButtonController. On each text change it
 * makes the controller recheck every watched field, so the button is enabled only when none is
 * blank.
 */
package unique.packagename.messages;

import android.text.Editable;
import android.text.TextWatcher;

final class ControllerTextWatcher implements TextWatcher {
	ControllerTextWatcher(EmptyFieldButtonController controller) {
		this.controller = controller;
	}
	
	final EmptyFieldButtonController controller;
	
	@Override
	public final void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}

	@Override
	public final void onTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		controller.updateButtonState();
	}
}
