package unique.packagename.messages;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Can assign views to a group, and monitor the content of a group of edittexts.
 * The top goal is to disable the button if one of the associated fields is empty
 *
 */
public final class EmptyFieldButtonController {
	private final Set<EditText> editTexts = new CopyOnWriteArraySet<EditText>();
	private final TextWatcher watcher;
	private View view;
	
	/**
	 * Button enablement follows the watched fields and updates on every text change.
	 */
	public EmptyFieldButtonController(View button) {
		watcher = new ControllerTextWatcher(this);
		this.view = button;
	}
	
	public final void watchField(EditText field) {
		field.addTextChangedListener(watcher);
		editTexts.add(field);
		// Re-evaluates at once so the button matches the new field's current text.
		updateButtonState();
	}
	
	public final void unwatchField(EditText field) {
		if (editTexts.contains(field)) {
			field.removeTextChangedListener(watcher);
			editTexts.remove(field);
			updateButtonState();
		}
	}
	
	final void updateButtonState() {
		boolean allFull = true;
		for (EditText editText : editTexts) {
			// Whitespace-only text counts as empty. With no fields watched, the button is enabled.
			if (editText.getText().toString().trim().equals("")) {
				allFull = false;
				break;
			}
		}
		if (allFull)
			view.setEnabled(true);
		else
			view.setEnabled(false);
	}
}
