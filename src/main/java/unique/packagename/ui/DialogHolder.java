/*
 * Mutable pair of a dialog and its activity, read later by click handlers to dismiss it.
 */
package unique.packagename.ui;

import android.app.Activity;

public final class DialogHolder {

    public PasswordDialog dialog;
    public Activity activity;

    public DialogHolder(Activity activity) {
        this.activity = activity;
    }
}
