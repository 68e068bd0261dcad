package unique.packagename.features.profile;

import com.jalvatra.log.Log2;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sets a first password by sending only "np". Only "200" counts as success.
 */
public final class PasswordManager$3 extends Thread {
    final PasswordManager passwordManager;
    final String newPassword;

    @Override
    final public void run() {
        passwordManager.callback.onRequestStarted();
        ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>(1);
        try {
            paramsList.add(new BasicNameValuePair("np", newPassword));
            String didArrayString = PasswordManager.postPasswordRequest(paramsList);
            if ("200".equals(didArrayString)) {
                passwordManager.callback.onPasswordSet();
            } else {
                passwordManager.callback.onUnexpectedResponse();
            }
        } catch (Exception e1) {
            Log2.warning("DidOfferProvider: error getting numbers array ", e1);
            passwordManager.callback.onRequestError();
        }
        passwordManager.callback.onRequestFinished();
    }

    public PasswordManager$3(final PasswordManager passwordManager, final String newPassword) {
        super();
        this.passwordManager = passwordManager;
        this.newPassword = newPassword;
    }
}
