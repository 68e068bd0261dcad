package unique.packagename.features.profile.dialogs;

import android.view.View;

import com.northeastvoip.ocy.R;

import unique.packagename.features.profile.PasswordManager;
import unique.packagename.util.StringUtils2;
import unique.packagename.util.UsernameValidator;

/**
 * Checks the fields in order: old password, new password, minimum length, confirmation, then
 * match. Only the first failure is shown.
 */
final class PasswordDialog$2 implements View.OnClickListener {
    final PasswordDialog passwordDialog;

    @Override
    final public void onClick(View paramView) {
        String oldPass = this.passwordDialog.oldPasswordInput.getText().toString();
        String pass = this.passwordDialog.newPasswordInput.getText().toString();
        String confirmPass = this.passwordDialog.confirmPasswordInput.getText().toString();
        if (StringUtils2.isEmpty(oldPass)) {
            this.passwordDialog.setHintText(this.passwordDialog.activity.getString(R.string.please_enter_your_old_password));
        } else if (StringUtils2.isEmpty(pass)) {
            this.passwordDialog.showMessage(R.string.new_password_field_cannot_be_blank_);
        } else if (!UsernameValidator.isUsernameLongEnough(pass)) {
            this.passwordDialog.setHintText(this.passwordDialog.getPasswordHint());
        } else if (StringUtils2.isEmpty(confirmPass)) {
            this.passwordDialog.showMessage(R.string.new_password_field_cannot_be_blank_);
        } else if (StringUtils2.isEmpty(pass) || !pass.equals(confirmPass)) {
            this.passwordDialog.showMessage(R.string.new_passwords_mismatch);
        } else {
            PasswordManager passwordManager = this.passwordDialog.manager;
            // The dialog closes right away. The result arrives later through the manager's
            // callback.
            new PasswordManager.PasswordChangeThread(passwordManager, oldPass, pass).start();
            this.passwordDialog.dismiss();
        }
    }

    PasswordDialog$2(final PasswordDialog passwordDialog) {
        this.passwordDialog = passwordDialog;
    }
}
