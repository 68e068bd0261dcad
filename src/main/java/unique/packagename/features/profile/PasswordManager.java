/*
 * Posts password requests to the "/scp.ashx" endpoint and reports results through one shared
 * DidOfferCallback. Three worker threads cover a status query with no parameters, a change with
 * old and new passwords, and a set with only a new password. Each run calls onRequestStarted, then
 * an outcome callback chosen by matching the response body against fixed status strings, then
 * onRequestFinished. When a thread is started with start(), every one of its callbacks runs on
 * that worker thread, not the UI thread.
 */
package unique.packagename.features.profile;

import android.content.Context;

import com.jalvatra.log.Log2;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.net.AuthenticatedHttpRequest;

public final class PasswordManager {
    /**
     * Shared by all three thread classes, which report through it, so its methods are called from
     * worker threads.
     */
    DidOfferCallback callback;
    private Context context;

    public PasswordManager(final Context context, final DidOfferCallback didOfferCallback) {
        this.context = context;
        this.callback = didOfferCallback;
    }

    /**
     * Returns the raw response body. A failing post is logged, not rethrown, and the method
     * returns the body it was initialised with; that body matches none of the status strings the
     * threads test, so they report onUnexpectedResponse.
     */
    public static String postPasswordRequest(ArrayList<NameValuePair> promoCityRequestList) {
        AuthenticatedHttpRequest request = new AuthenticatedHttpRequest();
        String responseBody = "";
        try {
            responseBody = request.executePost(promoCityRequestList, VippieApplication.getStartupHelper().resolveUrl("/scp.ashx"));
        } catch (Exception e) {
            Log2.warning("UsserPasswordManager request error", e);
        }
        Log2.debug();
        return responseBody;
    }

    static final class PasswordStatusThread extends Thread {

        final PasswordManager passwordManager;

        @Override
        final public void run() {
            passwordManager.callback.onRequestStarted();
            try {
                // Sends null as the parameter list; "438" maps to onPasswordStatus(false), "437"
                // to onPasswordStatus(true), and any other body to onUnexpectedResponse.
                String didArrayString = PasswordManager.postPasswordRequest(null);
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
            // Runs after either branch, so onRequestFinished follows every outcome, including
            // onRequestError.
            passwordManager.callback.onRequestFinished();
        }

        PasswordStatusThread(final PasswordManager passwordManager) {
            super();
            this.passwordManager = passwordManager;
        }
    }

    public static final class PasswordChangeThread extends Thread {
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
                // Only the bodies "200", "440" and "439" have callbacks of their own; any other
                // body is reported as unexpected.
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
            passwordManager.callback.onRequestFinished();
        }

        /**
         * Stores the passwords for run(); nothing is sent until the thread is started.
         */
        public PasswordChangeThread(final PasswordManager passwordManager, final String oldPassword, final String newPassword) {
            super();
            this.passwordManager = passwordManager;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }

    public static final class PasswordSetThread extends Thread {
        final PasswordManager passwordManager;
        final String newPassword;

        @Override
        final public void run() {
            passwordManager.callback.onRequestStarted();
            ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>(1);
            try {
                paramsList.add(new BasicNameValuePair("np", newPassword));
                // Only "np" is sent, and only the body "200" counts as success.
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

        public PasswordSetThread(final PasswordManager passwordManager, final String newPassword) {
            super();
            this.passwordManager = passwordManager;
            this.newPassword = newPassword;
        }
    }
}
