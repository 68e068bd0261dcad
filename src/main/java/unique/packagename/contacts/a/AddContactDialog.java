/*
 * Confirmation dialog that only relabels its base dialog's buttons as cancel and save.
 * AccountAddHandler fills its content and save action.
 */
package unique.packagename.contacts.a;

import android.app.Activity;

import com.northeastvoip.ocy.R;

import unique.packagename.ui.dialog.RegistrationDialog;

public final class AddContactDialog extends RegistrationDialog {

    public AddContactDialog(final Activity activity) {
        super(activity);
        setBackText(activity.getString(R.string.button_cancel));
        setGoText(activity.getString(R.string.button_save));
    }
}
