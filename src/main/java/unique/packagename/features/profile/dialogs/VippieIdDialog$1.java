package unique.packagename.features.profile.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.northeastvoip.ocy.R;

import unique.packagename.util.StringUtils2;
import unique.packagename.util.UsernameValidator;
import unique.packagename.util.ValidatingTextWatcher;

/**
 * Validates the username through UsernameValidator and shows its error message.
 */
final class VippieIdDialog$1 extends ValidatingTextWatcher {
    final VippieIdDialog dialog;

    VippieIdDialog$1(final VippieIdDialog vippieIdDialog, final Context context) {
        super(context);
        this.dialog = vippieIdDialog;
    }

    @Override
    public EditText getEditText() {
        return this.dialog.idInput;
    }

    @Override
    public boolean isValid(String username) {
        boolean validOnly = false;
        // Empty input is invalid and keeps the previous errorText.
        if (!StringUtils2.isEmpty(username)) {
            int usernameErrorResId = UsernameValidator.getUsernameErrorResId(username);
            // Valid only when the validator returns the "correct" message id.
            validOnly = (R.string.set_username_msg_username_correct == usernameErrorResId);
            String appName = this.dialog.activity.getString(R.string.app_name);
            // The app name is passed twice to fill up to two placeholders in the message.
            this.errorText = this.dialog.activity.getString(usernameErrorResId, appName, appName);
        }
        return validOnly;
    }

    @Override
    public void onValid() {
        dialog.hintView.setText("");
        dialog.okButton.setEnabled(true);
    }

    @Override
    public void onInvalid() {
        dialog.hintView.setText(errorText);
        dialog.okButton.setEnabled(false);
    }

    @Override
    public int getValidColor() {
        return Color.BLACK;
    }
}
