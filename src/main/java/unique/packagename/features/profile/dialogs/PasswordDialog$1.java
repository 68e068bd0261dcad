package unique.packagename.features.profile.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the confirm field disabled, and the hint shown, while the new password is shorter than 6.
 */
final class PasswordDialog$1 implements TextWatcher {
    final PasswordDialog passwordDialog;

    PasswordDialog$1(final PasswordDialog passwordDialog) {
        this.passwordDialog = passwordDialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int p2, int p3, int p4) {
        if (s.length() >= 6) {
            passwordDialog.confirmPasswordInput.setEnabled(true);
            passwordDialog.setHintText("");
        } else {
            passwordDialog.confirmPasswordInput.setEnabled(false);
            passwordDialog.setHintText(passwordDialog.getPasswordHint());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int p2, int p3, int p4) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
