package unique.packagename.sip;

import android.content.DialogInterface;

/**
 * Simple on click listener that dismisses any dialog
 */
final class DismissListener implements DialogInterface.OnClickListener {
    /**
     * Kept for reference only; onClick does not use it.
     */
    final SipContactsSync owner;

    DismissListener(SipContactsSync callLogDialog) {
        this.owner = callLogDialog;
    }

    /**
     * Dismisses the dialog for any button pressed.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
