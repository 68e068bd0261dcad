/*
 * Reports each password request's progress and outcome, one method per result; calls arrive on
 * worker threads, so implementers must move UI changes to the main thread themselves.
 */
package unique.packagename.features.profile;

/**
 * Results of the password requests made by PasswordManager; they arrive on worker threads.
 */
interface DidOfferCallback {

	void onRequestStarted();

	void onRequestFinished();

	/** 437 set, 438 not set */
	void onPasswordStatus(boolean isSet);

	void onPasswordSet();

	void onPasswordChanged();

	/** 439 */
	void onWrongOldPassword();

	/** 440 */
	void onNewPasswordEqualsOld();

	void onUnexpectedResponse();

	void onRequestError();
}
