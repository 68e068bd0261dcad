package unique.packagename.features.profile;

import com.jalvatra.log.Log2;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Changes the password by sending "op" and "np". Replies "200", "440" and "439" map to their own
 * callbacks, and anything else is unexpected. All callbacks run on this worker thread, not the UI
 * thread.
 */
public final class PasswordManager$2 extends Thread {
    final PasswordManager passwordManager;
    final String oldPassword;
    final String newPassword;

    @Override
    final public void run() {
        passwordManager.callback.onRequestStarted();
        ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
        try {
            paramsList.add(new BasicNameValuePair("op", oldPassword));
            paramsList.add(new BasicNameValuePair("np", newPassword));
            String didArrayString = PasswordManager.postPasswordRequest(paramsList);
            if ("200".equals(didArrayString)) {
                passwordManager.callback.onPasswordChanged();
            } else if ("440".equals(didArrayString)) {
                passwordManager.callback.onNewPasswordEqualsOld();
            } else if ("439".equals(didArrayString)) {
                passwordManager.callback.onWrongOldPassword();
            } else {
                passwordManager.callback.onUnexpectedResponse();
            }
        } catch (Exception e1) {
            Log2.warning("DidOfferProvider: error getting numbers array ", e1);
            passwordManager.callback.onRequestError();
        }
        // Runs on every path, after whichever status callback fired.
        passwordManager.callback.onRequestFinished();
    }

    public PasswordManager$2(final PasswordManager passwordManager, final String oldPassword, final String newPassword) {
        super();
        this.passwordManager = passwordManager;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
