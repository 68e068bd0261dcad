package unique.packagename.registration;

import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;

/**
 * Reports -1 and false, the same values as no selection, then cancels the dialog.
 */
public final class RegistrationDialogs$5 implements ActionCallback {
    final ActionCallback callback;

    public RegistrationDialogs$5(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAction(RegistrationDialog dialog, Object... args) {
        callback.onAction(dialog, -1, false);
        dialog.dialog.cancel();
    }
}
