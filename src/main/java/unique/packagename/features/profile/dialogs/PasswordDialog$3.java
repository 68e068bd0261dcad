package unique.packagename.features.profile.dialogs;

import android.view.View;

import com.northeastvoip.ocy.R;

import unique.packagename.features.profile.PasswordManager;
import unique.packagename.util.StringUtils2;
import unique.packagename.util.UsernameValidator;

/**
 * In set mode there is no old password, so the length check runs first and then the match check.
 */
final class PasswordDialog$3 implements View.OnClickListener {
    final PasswordDialog passwordDialog;

    @Override
    final public void onClick(View paramView) {
        String pass = this.passwordDialog.newPasswordInput.getText().toString();
        String confirmPass = this.passwordDialog.confirmPasswordInput.getText().toString();
        if (!UsernameValidator.isUsernameLongEnough(pass)) {
            this.passwordDialog.setHintText(this.passwordDialog.getPasswordHint());
        } else if (StringUtils2.isEmpty(pass) || !pass.equals(confirmPass)) {
            this.passwordDialog.showMessage(R.string.passwords_mismatch);
        } else {
            PasswordManager passwordManager = this.passwordDialog.manager;
            new PasswordManager.PasswordSetThread(passwordManager, pass).start();
            this.passwordDialog.dismiss();
        }
    }

    PasswordDialog$3(final PasswordDialog passwordDialog) {
        this.passwordDialog = passwordDialog;
    }
}
