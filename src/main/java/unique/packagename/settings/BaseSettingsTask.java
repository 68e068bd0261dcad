/*
 * Runs settings work in the background behind a cancelable progress dialog tied to a
 * SettingsActivity. The dialog is shown from the constructor and again from onPreExecute, but
 * never twice at once, and dismissing it cancels the task. On completion the dialog closes and
 * subclasses get onSuccess only while the activity is still open. Both end paths then clear the
 * link to the activity.
 */
package unique.packagename.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

abstract class BaseSettingsTask extends AsyncTask implements DialogInterface.OnDismissListener {

	private String title;
	private String message;
	protected SettingsActivity activity;
	ProgressDialog progressDialog;

	public BaseSettingsTask(SettingsActivity activity,
			String title, String message) {
		this.message = message;
		this.title = title;
		this.activity = activity;		
		// Runs on the thread that builds the task, so the dialog appears before execute is called.
		showProgress(true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		showProgress(false);
		releaseActivity();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		showProgress(false);
		if (!activity.isFinishing()) {
			onSuccess();
		}
		releaseActivity();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (message != null) {
			// showProgress skips making a dialog when one already exists, so this repeat call
			// never stacks a second dialog.
			showProgress(true);
		}
	}

	private void showProgress(boolean show) {
		// A closing activity gets no dialog; with show false, an open dialog is then left as it
		// is.
		if (activity.isFinishing()) {
			return;
		}
		if (show) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog
						.show(activity, title, message);
				progressDialog.setCancelable(true);
				// Because the dialog is cancelable, a back press dismisses it, and onDismiss turns
				// that into cancel(true).
				progressDialog.setOnDismissListener(this);
			}
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	public final void onDismiss(DialogInterface dialog) {
		cancel(true);
	}

	protected abstract void onSuccess();

	private void releaseActivity() {
		// Called last in onPostExecute and onCancelled, since both use activity before this.
		activity.task = null;
		activity = null;
	}

}
