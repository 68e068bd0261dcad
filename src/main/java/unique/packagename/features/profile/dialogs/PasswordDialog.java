package unique.packagename.features.profile.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.features.profile.PasswordManager;
import unique.packagename.ui.BaseDialog;
import unique.packagename.util.StringUtils2;

/**
 * Dialog for setting or changing the password. The old-password section is shown only in change
 * mode.
 */
public final class PasswordDialog extends BaseDialog {
    PasswordManager manager;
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
        final LinearLayout linearLayout2 = (LinearLayout) contentView.findViewById(R.id.set_password_old_password_section);
        this.oldPasswordInput = (EditText) contentView.findViewById(R.id.enter_old_password);
        this.hintText = (TextView) contentView.findViewById(R.id.password_dialog_hint);
        // The confirm field stays disabled until the new password reaches 6 characters (see
        // PasswordDialog$1).
        this.confirmPasswordInput.setEnabled(false);
        this.hintText.setTextColor(this.activity.getResources().getColor(R.color.text_watcher_default_invalid));
        this.setHintText(this.getPasswordHint());
        this.confirmPasswordInput.setHint(R.string.dialog_hint_confirm_pass);
        this.newPasswordInput.addTextChangedListener(new PasswordDialog$1(this));
        // Change mode posts old and new passwords through PasswordManager.PasswordChangeThread. Set
        // mode posts only the new one through PasswordManager.PasswordSetThread.
        if (change) {
            linearLayout2.setVisibility(View.VISIBLE);
            this.okButton.setOnClickListener(new PasswordDialog$2(this));
            this.setStatusTextRes(R.string.change_password);
        } else {
            this.okButton.setOnClickListener(new PasswordDialog$3(this));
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
     * Formats the requirement text once with a minimum of 6 and caches it. An empty result is
     * rebuilt on the next call.
     */
    final String getPasswordHint() {
        if (StringUtils2.isEmpty(cachedHint)) {
            String format = String.format(activity.getString(R.string.dialog_hint_pass_requirement2), 6);
            cachedHint = format;
        }
        return cachedHint;
    }
}
