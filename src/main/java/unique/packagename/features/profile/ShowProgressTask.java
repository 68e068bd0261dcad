/*
 * Reshows the progress dialog for a password request on the UI thread, only while a dialog exists
 * and is hidden. After onStop sets it to null, nothing is shown.
 */
package unique.packagename.features.profile;

final class ShowProgressTask implements Runnable {
	final PasswordCallback callback;

	ShowProgressTask(PasswordCallback passwordCallback) {
		callback = passwordCallback;
	}

	@Override
	public final void run() {
		if (callback.activity.progressDialog != null
				&& !callback.activity.progressDialog.isShowing()) {
			callback.activity.showProgressDialog();
		}
	}
}
