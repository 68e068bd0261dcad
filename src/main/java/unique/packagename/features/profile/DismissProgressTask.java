/*
 * Hides the shared progress dialog on the UI thread when a password request finishes. It skips a
 * dialog that onStop already set to null, one that is not showing, and a finishing activity.
 */
package unique.packagename.features.profile;

final class DismissProgressTask implements Runnable {
	final PasswordCallback callback;

	DismissProgressTask(PasswordCallback my_profile_activity) {
		callback = my_profile_activity;
	}

	@Override
	public final void run() {
		if (callback.activity.progressDialog != null
				&& callback.activity.progressDialog.isShowing()
				&& !callback.activity.isFinishing()) {
			callback.activity.progressDialog.dismiss();
		}
	}
}
