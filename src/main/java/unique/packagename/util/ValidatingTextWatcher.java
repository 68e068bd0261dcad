/*
 * Base TextWatcher that checks the text on every change, recolors the field and calls onValid or
 * onInvalid. Subclasses supply the test, the EditText and the callbacks.
 */
package unique.packagename.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.northeastvoip.ocy.R;

public abstract class ValidatingTextWatcher implements TextWatcher {

	public String errorText = "Something is wrong :)";

	private boolean lastValid;

	private Context context;

	public ValidatingTextWatcher(final Context context) {
		this.context = context;
	}

	public abstract boolean isValid(String text);

	public abstract EditText getEditText();

	public abstract void onValid();

	public abstract void onInvalid();

	@Override
	public void afterTextChanged(final Editable s) {

	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// A null EditText counts as invalid.
		final boolean valid = isValid(s.toString()) && getEditText() != null;

		// Repeated work is skipped while validity is unchanged, but text of length 0 or 1 always
		// reapplies the color and the callback. Because lastValid starts false, the first typed
		// character and a cleared field are always handled.
		if (s.length() > 1 && valid == lastValid)  return;

		if(valid) {
			getEditText().setTextColor(getValidColor());
			onValid();
			lastValid = true;
		} else {
			if (getEditText() != null) getEditText().setTextColor(context.getResources().getColor(R.color.text_watcher_default_invalid));
			onInvalid();
			lastValid = false;
		}
	}

	/**
	 * Subclasses may override this to change the valid color; the invalid color is fixed.
	 */
	public int getValidColor() {
		return context.getResources().getColor(R.color.text_watcher_default_valid);
	}
}
