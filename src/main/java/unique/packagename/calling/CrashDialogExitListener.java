/*
 * Exit button handler for the crash dialog: it dismisses the dialog, then ends the process with
 * status 1 through System.exit.
 */
package unique.packagename.calling;

import android.content.DialogInterface;

final class CrashDialogExitListener
	implements DialogInterface.OnClickListener
{
	final CrashDialogRunnable host;

	CrashDialogExitListener(CrashDialogRunnable paramCrashHandler)
	{
		this.host = paramCrashHandler;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		paramDialogInterface.dismiss();
		System.exit(1);
	}
}
