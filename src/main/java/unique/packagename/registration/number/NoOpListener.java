/*
 * Implements RegistrationCallbacks with bodies that do nothing, so a RegistrationHandler built
 * with only a Context can call its listener on every outcome without a null check. The only body
 * with code is onCredentialsReceived, which writes a debug log entry; the other events are
 * dropped.
 */
package unique.packagename.registration.number;

import com.jalvatra.log.Log2;

final class NoOpListener implements RegistrationCallbacks {
    final RegistrationHandler owner;

    NoOpListener(RegistrationHandler registrationHandler) {
        owner = registrationHandler;
    }

    @Override
    public final void onServerError() {
    }

    @Override
    public final void onAddedToQueue() {
    }

    @Override
    public final void onBlocked() {
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void onNumberConflict(RegistrationNumber number) {
    }

    @Override
    public final void onForbidden(RegistrationNumber number) {
    }

    @Override
    public final void onBanned() {
    }

    @Override
    public final void onCountryUnsupported() {

    }

    /**
     * Status-check results are dropped here, so with this listener a successful check has no
     * visible effect.
     */
    @Override
    public final void onTestResult(Boolean result, RegistrationNumber number) {
    }

    @Override
    public final void onCredentialsReceived(String login, String password, RegistrationNumber n) {
        Log2.debug();
    }

    @Override
    public final void onVoicemailEmailResult(boolean success) {
    }

    @Override
    public final void onPendingConflict(RegistrationNumber n) {
    }

    @Override
    public final void onSecondStepFailed() {
    }

    @Override
    public final void onServiceError() {
    }

    @Override
    public final void onPending() {
    }

    @Override
    public final void onInvalidResponse() {
    }

    @Override
    public final void onWrongPassword() {
    }

    @Override
    public final void onNoAccount(RegistrationNumber n) {
    }

    /**
     * Second-step successes end here unreported, although RegistrationHandler still stores "1100"
     * for the number after calling this.
     */
    @Override
    public final void onRegistered(String login, String password,
                        RegistrationNumber number) {
    }

    @Override
    public final void onNumberNotPending() {
    }

    @Override
    public final void onRequestRefused() {
    }
}
