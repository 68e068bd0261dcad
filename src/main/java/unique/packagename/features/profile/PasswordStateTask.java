/*
 * Applies the reported password status. The click listener always opens a PasswordDialog with that
 * flag. True masks the field with six asterisks, while false only sets the set-password hint.
 */
package unique.packagename.features.profile;

import android.text.InputType;

import com.northeastvoip.ocy.R;

final class PasswordStateTask implements Runnable {
	final boolean isChecked;
	final PasswordCallback callback;

	PasswordStateTask(PasswordCallback passwordCallback, boolean isChekced) {
		callback = passwordCallback;
		isChecked = isChekced;
	}

	@Override
	public final void run() {
		callback.activity.passwordView.setOnClickListener(new PasswordDialogClickListener(callback.activity, isChecked));
		if(isChecked) {
			callback.activity.passwordView.setText("******");
			callback.activity.passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else
			callback.activity.passwordView.setHint(R.string.set_password);
	}
}
