package unique.packagename.ui;

import android.app.Activity;

/**
 * The app's dialog frame (title, content, action row) as the base of its dialogs.
 */
public class BaseDialog extends PasswordDialog {

    public BaseDialog(Activity activity) {
        super(activity);
    }
}
