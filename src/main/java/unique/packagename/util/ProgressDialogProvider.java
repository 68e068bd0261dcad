/*
 * Lazily builds a single non-cancelable ProgressDialog that shows the given string resource, and
 * returns that same dialog on later createDialog calls, even for another Context. dismiss() does
 * nothing before the first createDialog and logs any exception that the dismissal throws.
 */
package unique.packagename.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.jalvatra.log.Log2;

public final class ProgressDialogProvider implements DialogProvider {

	private int messageResId;

	private ProgressDialog progressDialog;

	public ProgressDialogProvider(int messageResId) {
		this.messageResId = messageResId;
	}

	@Override
	public final Dialog createDialog(final Context context) {

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(messageResId));
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}

	public final void dismiss() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				Log2.warning();
			}
		}
	}

}
