/*
 * Callback contract for id-based registration and login, one method per outcome so an implementer
 * handles replies without parsing codes. Methods run on whatever thread invokes them, since the
 * interface gives no threading of its own.
 */
package unique.packagename.registration.id;

import unique.packagename.registration.number.RegistrationNumber;

/**
 * Results of registration and login by id, reported by IdRegistrationThread and IdLoginThread.
 */
public interface RegistrationCallback {

    void onRequestStarted();

    void onRequestFinished();

    void onConnectionFailed();

    void onWrongLoginOrPassword();

    void onLoggedIn(String login, String password, String userName, RegistrationNumber number);

    /** 201, waiting for the e-mail activation */
    void onRegistered(String userName, String password);

    /** 408 */
    void onUsedVippieId();

    /** 409 */
    void onUsedEmail();

    /** 410 */
    void onWrongEmail();

    void onUnknownError();

    /** 445 */
    void onNotActivated();

    /** 451 */
    void onTooManyDevices();
}
