package unique.packagename.features.profile;

/**
 * Dismisses the wait dialog if one exists and clears the reference.
 */
final class UserDidNumberActivity$4 implements Runnable {
	final UserDidNumberActivity activity;

	UserDidNumberActivity$4(UserDidNumberActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}

	}
}
