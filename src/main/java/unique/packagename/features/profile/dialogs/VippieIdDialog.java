/*
 * A dialog for choosing a username, with its title, question text and input hint all filled in
 * with the app's name. A UsernameWatcher checks each edit with UsernameValidator: an accepted name
 * clears the hint and enables OK, and a rejected one shows the validator's message and disables
 * OK. toggleProgress lets the caller swap OK for a progress bar.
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
import unique.packagename.util.StringUtils2;
import unique.packagename.util.UsernameValidator;
import unique.packagename.util.ValidatingTextWatcher;

public final class VippieIdDialog extends BaseDialog {

    public EditText idInput;
    private TextView idInputView;
    private ProgressBar progressBar;
    public TextView hintView;
    private TextView titleText;
    public Activity activity;

    public VippieIdDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        this.setStatusText(activity.getString(R.string.set_vippie_id_dialog_title, activity.getText(R.string.app_name)));
        final View contentView = this.inflateContent(R.layout.set_vippie_id_dialog);
        this.idInput = (EditText) contentView.findViewById(R.id.set_vippie_id_et);
        // Same view id as idInput, so both fields point at the one view.
        this.idInputView = (TextView) contentView.findViewById(R.id.set_vippie_id_et);
        this.progressBar = (ProgressBar) contentView.findViewById(R.id.set_vippie_id_proggress_bar);
        this.hintView = (TextView) contentView.findViewById(R.id.set_vippie_id_hint);
        this.titleText = (TextView) contentView.findViewById(R.id.set_vippie_id_tv);
        titleText.setText(String.format(this.activity.getString(R.string.profile_username_alert), this.activity.getString(R.string.app_name)));
        this.idInput.setHint(this.activity.getString(R.string.set_vippie_id_dialog_hint, this.activity.getText(R.string.app_name)));
        UsernameWatcher idCheck = new UsernameWatcher(this, this.activity);
        this.idInput.addTextChangedListener(idCheck);
        this.showActionContainer();
        // The check also judges the field as it opens, so OK stays off for an empty ID.
        this.okButton.setEnabled(idCheck.isValid(this.idInput.getText().toString()));
    }

    // Swaps the OK button and the progress bar.
    public final void toggleProgress() {
        // State is read from OK alone. A visible OK becomes GONE and the bar VISIBLE; otherwise OK
        // becomes VISIBLE and the bar GONE, so after any call the bar is the opposite of OK.
        boolean bIsVisible = this.okButton.getVisibility() == View.VISIBLE;
        this.okButton.setVisibility(bIsVisible ? View.GONE : View.VISIBLE);
        this.progressBar.setVisibility(!bIsVisible ? View.GONE : View.VISIBLE);
    }

    static final class UsernameWatcher extends ValidatingTextWatcher {
        final VippieIdDialog dialog;

        UsernameWatcher(final VippieIdDialog vippieIdDialog, final Context context) {
            super(context);
            this.dialog = vippieIdDialog;
        }

        @Override
        public EditText getEditText() {
            return this.dialog.idInput;
        }

        @Override
        public boolean isValid(String username) {
            // Empty input is rejected without calling the validator and leaves errorText
            // unchanged. Otherwise the name passes only when the validator returns the "correct"
            // message id, and whatever id it returns, that one included, is formatted into
            // errorText.
            boolean validOnly = false;
            if (!StringUtils2.isEmpty(username)) {
                int usernameErrorResId = UsernameValidator.getUsernameErrorResId(username);
                validOnly = (R.string.set_username_msg_username_correct == usernameErrorResId);
                String appName = this.dialog.activity.getString(R.string.app_name);
                // The app name is passed twice to fill the message's placeholders; string
                // formatting ignores arguments a message does not use.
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
            // Shows the errorText set by the latest non-empty isValid call.
            dialog.hintView.setText(errorText);
            dialog.okButton.setEnabled(false);
        }

        @Override
        public int getValidColor() {
            return Color.BLACK;
        }
    }
}
