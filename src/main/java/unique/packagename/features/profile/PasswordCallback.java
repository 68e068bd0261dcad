/*
 * Carries PasswordManager events to the profile screen. Each callback method wraps a small
 * Runnable holding this callback and passes it to runOnUiThread, which runs it at once on the UI
 * thread or queues it from any other thread. Each task then reaches the activity's views and
 * dialog through callback.activity.
 */
package unique.packagename.features.profile;

final class PasswordCallback implements DidOfferCallback {

	final MyProfileActivity activity;

	PasswordCallback(MyProfileActivity my_profile_activity) {
		activity = my_profile_activity;
	}

	@Override
	public final void onPasswordChanged() {
		activity.runOnUiThread(new PasswordChangedTask(this));
	}

	@Override
	public final void onUnexpectedResponse() {
		activity.runOnUiThread(new PasswordUnknownErrorTask(this));
	}

	@Override
	public final void onRequestFinished() {
		activity.runOnUiThread(new DismissProgressTask(this));
	}

	@Override
	public final void onWrongOldPassword() {
		activity.runOnUiThread(new PasswordWrongOldTask(this));
	}

	@Override
	public final void onNewPasswordEqualsOld() {
		activity.runOnUiThread(new PasswordEqualsOldTask(this));
	}

	/**
	 * Request start and finish map to ShowProgressTask and DismissProgressTask, which share the
	 * activity's single progressDialog with the profile fetch.
	 */
	@Override
	public final void onRequestStarted() {
		activity.runOnUiThread(new ShowProgressTask(this));
	}

	@Override
	public final void onPasswordSet() {
		activity.runOnUiThread(new PasswordSetSuccessTask(this));
	}

	@Override
	public final void onPasswordStatus(boolean isChecked) {
		activity.runOnUiThread(new PasswordStateTask(this, isChecked));
	}

	@Override
	public final void onRequestError() {
		activity.runOnUiThread(new CommunicationErrorTask(this));
	}
}
