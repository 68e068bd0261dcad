package unique.packagename.features.profile;

import com.jalvatra.log.Log2;

/**
 * Queries whether a password is set. "437" means true and "438" means false. Runs the callback off
 * the UI thread.
 */
final class PasswordManager$1 extends Thread {

    final PasswordManager passwordManager;

    @Override
    final public void run() {
        passwordManager.callback.onRequestStarted();
        try {
            String didArrayString = PasswordManager.postPasswordRequest(null);
            // postPasswordRequest catches its own errors, so a failed request ends here as
            // onUnexpectedResponse rather than onRequestError.
            if ("438".equals(didArrayString)) {
                passwordManager.callback.onPasswordStatus(false);
            } else if ("437".equals(didArrayString)) {
                passwordManager.callback.onPasswordStatus(true);
            } else {
                passwordManager.callback.onUnexpectedResponse();
            }
        } catch (Exception e1) {
            Log2.warning("DidOfferProvider: error getting numbers array ", e1);
            passwordManager.callback.onRequestError();
        }
        // Reached on every path, so onRequestFinished always pairs with onRequestStarted.
        passwordManager.callback.onRequestFinished();
    }

    PasswordManager$1(final PasswordManager passwordManager) {
        super();
        this.passwordManager = passwordManager;
    }
}
