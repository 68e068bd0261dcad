/*
 * After a successful set, shows a toast, masks the password field and rebinds its click to a
 * PasswordDialog created with true. This matches what PasswordStateTask does for a checked status.
 */
package unique.packagename.features.profile;

import android.text.InputType;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

final class PasswordSetSuccessTask implements Runnable {
	final PasswordCallback callback;

	PasswordSetSuccessTask(PasswordCallback passwordCallback) {
		callback = passwordCallback;
	}

	@Override
	public final void run() {
		Toast.makeText(callback.activity.context,
				callback.activity.getString(R.string.password_set_success),
				Toast.LENGTH_SHORT).show();
		callback.activity.passwordView.setText("******");
		callback.activity.passwordView
				.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		callback.activity.passwordView
				.setOnClickListener(new PasswordDialogClickListener(
						callback.activity, true));
	}
}
