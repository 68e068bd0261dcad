/*
 * Does nothing on click, so a dialog button using it only closes the dialog.
 */
package unique.packagename.registration;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
	}
}
