/*
 * Callback contract for number-based registration, one method per server outcome so implementers
 * never see raw reply codes. Several results carry the RegistrationNumber concerned, so the
 * implementer can show or reuse it.
 */
package unique.packagename.registration.number;

/**
 * Results of number registration and login by number, reported by RegistrationHandler and its
 * threads; the codes are the server replies.
 */
public interface RegistrationCallbacks {

    /** 500 */
    void onServerError();

    /** 201, the code is being sent */
    void onAddedToQueue();

    /** 421 */
    void onBlocked();

    /** unknown reply */
    void onError();

    /** 422 */
    void onNumberConflict(RegistrationNumber number);

    /** 403 */
    void onForbidden(RegistrationNumber number);

    /** 405 after the code was sent */
    void onBanned();

    /** 1, or no connection */
    void onCountryUnsupported();

    /**
     * result is a boxed Boolean, so the type also admits null besides true and false.
     */
    void onTestResult(Boolean result, RegistrationNumber number);

    /** the number already has an account */
    void onCredentialsReceived(String login, String password, RegistrationNumber number);

    void onVoicemailEmailResult(boolean success);

    /** 202 stored when a callback is asked again */
    void onPendingConflict(RegistrationNumber number);

    void onSecondStepFailed();

    /** 414 */
    void onServiceError();

    /** 202, callback pending */
    void onPending();

    void onInvalidResponse();

    /** 412, wrong code */
    void onWrongPassword();

    /** 427 */
    void onNoAccount(RegistrationNumber number);

    void onRegistered(String login, String password, RegistrationNumber number);

    /** 436 */
    void onNumberNotPending();

    /** 441 */
    void onRequestRefused();
}
