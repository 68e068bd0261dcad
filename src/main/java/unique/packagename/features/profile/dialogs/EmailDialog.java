/*
 * A dialog for entering an email address, prefilled from the TextView the caller passes in. An
 * EmailWatcher on the input checks each edit with EmailValidator: a valid address clears the hint
 * line and enables OK, and an invalid one shows the error string and disables OK. The watcher
 * reaches the dialog's input, hint and OK button through its back-reference, so those fields must
 * be set before it is attached.
 */
package unique.packagename.features.profile.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.ui.BaseDialog;
import unique.packagename.util.EmailValidator;
import unique.packagename.util.ValidatingTextWatcher;

public final class EmailDialog extends BaseDialog {

    public EditText emailInput;
    private TextView emailInputCopy;
    private TextView emailTextView;
    private ProgressBar progressBar;
    TextView hintView;
    private Activity activity;

    /**
     * emailTextView is only read in this constructor, to seed the input; nothing here writes a
     * result back to it.
     */
    public EmailDialog(final Activity activity, final TextView emailTextView) {
        super(activity);
        this.activity = activity;
        this.emailTextView = emailTextView;
        setStatusTextRes(R.string.my_profile_set_email_address);
        final View contentView = inflateContent(R.layout.set_email_dialog);
        emailInput = (EditText) contentView.findViewById(R.id.set_vippie_id_et);
        // Same view id as emailInput, so both fields point at the one view.
        emailInputCopy = (TextView) contentView.findViewById(R.id.set_vippie_id_et);
        progressBar = (ProgressBar) contentView.findViewById(R.id.set_vippie_id_proggress_bar);
        hintView = (TextView) contentView.findViewById(R.id.set_vippie_id_hint);
        // Prefills the field before the watcher is attached; the check below judges it once.
        emailInput.setText(this.emailTextView.getText().toString());
        EmailWatcher emailCheck = new EmailWatcher(this, this.activity);
        emailInput.addTextChangedListener(emailCheck);
        showActionContainer();
        // The check also judges the field as it opens: a valid address counts as its last state,
        // anything else only turns OK off, so the error line stays empty until the user types.
        final String address = emailInput.getText().toString();
        if (emailCheck.isValid(address)) emailCheck.onTextChanged(address, 0, 0, address.length());
        else okButton.setEnabled(false);
    }

    static final class EmailWatcher extends ValidatingTextWatcher {
        final EmailDialog emailDialog;

        EmailWatcher(final EmailDialog emailDialog, final Context context) {
            super(context);
            this.emailDialog = emailDialog;
        }

        @Override
        public EditText getEditText() {
            return emailDialog.emailInput;
        }

        /**
         * Validity is decided entirely by EmailValidator; this watcher adds no rule of its own.
         */
        @Override
        public boolean isValid(String s) {
            return EmailValidator.isValid(s);
        }

        @Override
        public void onValid() {
            emailDialog.hintView.setText("");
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
}
