/*
 * A dialog that collects a new password and its confirmation, plus the old one in change mode,
 * then hands the work to a PasswordManager thread. A NewPasswordWatcher unlocks the confirm field
 * once the new password reaches 6 characters, and otherwise shows the requirement hint. On OK, the
 * listener for the chosen mode checks the fields in a fixed order. It either writes the first
 * problem into the hint line and stays open, or starts the request thread and dismisses the dialog
 * at once. The request's outcome is reported through the manager's callback.
 */
package unique.packagename.features.profile.dialogs;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.features.profile.PasswordManager;
import unique.packagename.ui.BaseDialog;
import unique.packagename.util.StringUtils2;
import unique.packagename.util.UsernameValidator;

public final class PasswordDialog extends BaseDialog {
    PasswordManager manager;
    /**
     * Lazily filled by getPasswordHint and reused on later calls.
     */
    private String cachedHint;
    Activity activity;
    EditText oldPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    private TextView hintText;

    public PasswordDialog(final Activity activity, final boolean change, final PasswordManager passManager) {
        super(activity);
        this.activity = activity;
        this.manager = passManager;
        final View contentView = this.inflateContent(R.layout.password_dialog);
        this.newPasswordInput = (EditText) contentView.findViewById(R.id.enter_password);
        this.confirmPasswordInput = (EditText) contentView.findViewById(R.id.confirm_password);
        // Shown only in change mode; in set mode its visibility is whatever the layout defines.
        final LinearLayout linearLayout2 = (LinearLayout) contentView.findViewById(R.id.set_password_old_password_section);
        this.oldPasswordInput = (EditText) contentView.findViewById(R.id.enter_old_password);
        this.hintText = (TextView) contentView.findViewById(R.id.password_dialog_hint);
        // The confirm field stays disabled until the new password reaches 6 characters (see
        // NewPasswordWatcher).
        this.confirmPasswordInput.setEnabled(false);
        // The hint line keeps this invalid colour for every message it later shows, including the
        // initial requirement text.
        this.hintText.setTextColor(this.activity.getResources().getColor(R.color.text_watcher_default_invalid));
        this.setHintText(this.getPasswordHint());
        this.confirmPasswordInput.setHint(R.string.dialog_hint_confirm_pass);
        this.newPasswordInput.addTextChangedListener(new NewPasswordWatcher(this));
        // Change mode posts old and new passwords through PasswordManager.PasswordChangeThread. Set
        // mode posts only the new one through PasswordManager.PasswordSetThread.
        if (change) {
            linearLayout2.setVisibility(View.VISIBLE);
            this.okButton.setOnClickListener(new ChangePasswordListener(this));
            this.setStatusTextRes(R.string.change_password);
        } else {
            this.okButton.setOnClickListener(new SetPasswordListener(this));
            this.setStatusTextRes(R.string.set_password);
        }
        this.showActionContainer();
    }

    public final void showMessage(int msg) {
        final String errorMessage = this.activity.getString(msg);
        this.setHintText(errorMessage);
    }


    public final void setHintText(final String text) {
        this.hintText.setText(text);
    }

    /**
     * Formats the requirement string with 6, the same threshold NewPasswordWatcher uses, once and
     * caches it; an empty result is recomputed on the next call.
     */
    final String getPasswordHint() {
        if (StringUtils2.isEmpty(cachedHint)) {
            String format = String.format(activity.getString(R.string.dialog_hint_pass_requirement2), 6);
            cachedHint = format;
        }
        return cachedHint;
    }

    static final class NewPasswordWatcher implements TextWatcher {
        final PasswordDialog passwordDialog;

        NewPasswordWatcher(final PasswordDialog passwordDialog) {
            this.passwordDialog = passwordDialog;
        }

        @Override
        public void onTextChanged(CharSequence s, int p2, int p3, int p4) {
            // At 6 or more characters confirm is enabled and the hint cleared. Dropping below 6
            // disables confirm again without erasing text already typed in it; e.g. "abcde" keeps
            // confirm off, and a sixth character turns it on.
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

    static final class ChangePasswordListener implements View.OnClickListener {
        final PasswordDialog passwordDialog;

        @Override
        final public void onClick(View paramView) {
            String oldPass = this.passwordDialog.oldPasswordInput.getText().toString();
            String pass = this.passwordDialog.newPasswordInput.getText().toString();
            String confirmPass = this.passwordDialog.confirmPasswordInput.getText().toString();
            // Checks run in this order and stop at the first failure: old empty, new empty, new
            // too short, confirm empty, mismatch. Each failure only rewrites the hint line and
            // leaves the dialog open.
            if (StringUtils2.isEmpty(oldPass)) {
                this.passwordDialog.setHintText(this.passwordDialog.activity.getString(R.string.please_enter_your_old_password));
            } else if (StringUtils2.isEmpty(pass)) {
                this.passwordDialog.showMessage(R.string.new_password_field_cannot_be_blank_);
            } else if (!UsernameValidator.isUsernameLongEnough(pass)) {
                // Length here is judged by UsernameValidator.isUsernameLongEnough, not by the 6
                // used in the watcher and hint text.
                this.passwordDialog.setHintText(this.passwordDialog.getPasswordHint());
            } else if (StringUtils2.isEmpty(confirmPass)) {
                this.passwordDialog.showMessage(R.string.new_password_field_cannot_be_blank_);
            } else if (StringUtils2.isEmpty(pass) || !pass.equals(confirmPass)) {
                this.passwordDialog.showMessage(R.string.new_passwords_mismatch);
            } else {
                PasswordManager passwordManager = this.passwordDialog.manager;
                // The thread is started before dismiss and the dialog keeps no reference to it;
                // results go to the manager's callback.
                new PasswordManager.PasswordChangeThread(passwordManager, oldPass, pass).start();
                this.passwordDialog.dismiss();
            }
        }

        ChangePasswordListener(final PasswordDialog passwordDialog) {
            this.passwordDialog = passwordDialog;
        }
    }

    static final class SetPasswordListener implements View.OnClickListener {
        final PasswordDialog passwordDialog;

        @Override
        final public void onClick(View paramView) {
            String pass = this.passwordDialog.newPasswordInput.getText().toString();
            String confirmPass = this.passwordDialog.confirmPasswordInput.getText().toString();
            // Set mode has no separate empty check, so an empty password is left to the length
            // test; a mismatch uses passwords_mismatch, not change mode's new_passwords_mismatch.
            if (!UsernameValidator.isUsernameLongEnough(pass)) {
                this.passwordDialog.setHintText(this.passwordDialog.getPasswordHint());
            } else if (StringUtils2.isEmpty(pass) || !pass.equals(confirmPass)) {
                this.passwordDialog.showMessage(R.string.passwords_mismatch);
            } else {
                PasswordManager passwordManager = this.passwordDialog.manager;
                // Posts only the new password; the old-password section plays no part in set mode.
                new PasswordManager.PasswordSetThread(passwordManager, pass).start();
                this.passwordDialog.dismiss();
            }
        }

        SetPasswordListener(final PasswordDialog passwordDialog) {
            this.passwordDialog = passwordDialog;
        }
    }
}
