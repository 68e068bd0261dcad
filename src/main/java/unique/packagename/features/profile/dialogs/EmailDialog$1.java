package unique.packagename.features.profile.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.northeastvoip.ocy.R;

import unique.packagename.util.EmailValidator;
import unique.packagename.util.ValidatingTextWatcher;

/**
 * Enables OK only while the text is a valid address, and shows the error hint otherwise.
 */
final class EmailDialog$1 extends ValidatingTextWatcher {
    final EmailDialog emailDialog;

    EmailDialog$1(final EmailDialog emailDialog, final Context context) {
        super(context);
        this.emailDialog = emailDialog;
    }

    @Override
    public EditText getEditText() {
        return emailDialog.emailInput;
    }

    @Override
    public boolean isValid(String s) {
        return EmailValidator.isValid(s);
    }

    @Override
    public void onValid() {
        emailDialog.hintView.setText("");
        // okButton comes from BaseDialog, and this relies on it already existing when the text
        // changes.
        emailDialog.okButton.setEnabled(true);
    }

    @Override
    public void onInvalid() {
        emailDialog.hintView.setText(R.string.my_profile_set_email_error);
        emailDialog.okButton.setEnabled(false);
    }

    @Override
    public int getValidColor() {
        return Color.BLACK;
    }
}
