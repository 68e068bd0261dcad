/*
 * Dismiss listener that forwards a dismissal to the chained listener when one is set and then
 * calls finish on the owning GlobalDialog.
 */
package unique.packagename.util;

import android.content.DialogInterface;

final class GlobalDialogDismissListener implements DialogInterface.OnDismissListener {

	final GlobalDialog owner;

	private DialogInterface.OnDismissListener chainedListener;

	public GlobalDialogDismissListener(GlobalDialog owner) {
		this.owner = owner;
		this.chainedListener = null;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {

		if (chainedListener != null) chainedListener.onDismiss(dialog);

		owner.finish();
	}
}
