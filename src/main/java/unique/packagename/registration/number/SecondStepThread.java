/*
 * Sends the second registration request on a background thread: it generates a random password,
 * posts it with device details, the number and the code, then reports the outcome to the owner's
 * listener. A long reply is taken as the login for the generated password, "200" reuses the login
 * and password from the app settings, and anything else is read as a numeric failure code. Success
 * goes through onLoginSuccess, which also stores "1100" for the number.
 */
package unique.packagename.registration.number;

import android.os.Build;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.AuthenticatedHttpRequest;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.registration.InputValidator;
import unique.packagename.util.StringUtils2;

final class SecondStepThread extends Thread {
    final RegistrationHandler owner;
    final RegistrationNumber number;
    final String code;
    final boolean useSpn;

    SecondStepThread(RegistrationHandler registrationHandler, RegistrationNumber registrationNumber, String s, boolean b) {
        owner = registrationHandler;
        number = registrationNumber;
        code = s;
        useSpn = b;
    }

    @Override
    public final void run() {
        String password;
        String s = "abcdefghijklmnopqrstuwxyz";
        // The alphabet joins the lowercase letters, the digits written out twice and the same
        // letters in uppercase; each character is drawn uniformly from the whole string.
        String abc = s + "12345678901234567890" + s.toUpperCase();
        Random rng = new SecureRandom();
        final int PW_LENGTH = 13;
        String tryPass = null;
        int count = 0;

        // Draws whole 13-character passwords until InputValidator.hasUpperLowerDigit accepts one;
        // count records how many draws that took and is printed afterwards.
        do {
            password = "";
            for (int i = 0; i < PW_LENGTH; i++) {
                password += abc.charAt(rng.nextInt(abc.length()));
            }
            count++;

            tryPass = password;

        }
        while (!InputValidator.hasUpperLowerDigit(tryPass));

        System.out.println("pass generation count " + count);

        String udid = owner.udid;
        RegistrationNumber number = this.number;
        String code = this.code;

        List<NameValuePair> parameters = new ArrayList<NameValuePair>(8);

        parameters.add(new BasicNameValuePair("os", "and"));
        // osvn is the Android release string, and d joins the manufacturer and model with a space.
        parameters.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
        parameters.add(new BasicNameValuePair("udid", udid));
        parameters.add(new BasicNameValuePair("d", Build.MANUFACTURER + " " +
                Build.MODEL));
        String cc = number.countryCode;
        parameters.add(new BasicNameValuePair("cc", cc));
        String cn = number.countryIso;
        parameters.add(new BasicNameValuePair("cn", cn));
        String pn = number.preparedNumber;
        parameters.add(new BasicNameValuePair("pn", pn));
        String p = password;
        // The generated password is sent as p and kept in the local p, so a successful reply can
        // be paired with it.
        parameters.add(new BasicNameValuePair("p", p));
        parameters.add(new BasicNameValuePair("code", code));
        new StringBuilder("RegistrationHandler step 2: ").append(
                parameters.toString());
        Log2.debug();
        String url;
        HttpPostRequest request;

        // The endpoint choice matches the first step: spn uses AuthenticatedHttpRequest and
        // /spn.ashx, otherwise a plain post to /register.ashx.
        if (useSpn) {
            request = new AuthenticatedHttpRequest();
            url = VippieApplication.getStartupHelper()
                    .resolveUrl("/spn.ashx");
        } else {
            request = new HttpPostRequest();
            url = VippieApplication.getStartupHelper()
                    .resolveUrl("/register.ashx");
        }

        String response;

        try {
            response = request.executePost(parameters, url);
            Log2.debug();
            // Blank replies and failed posts become "001", which falls to the numeric branch and
            // is reported as onSecondStepFailed, then onCountryUnsupported.
            if (StringUtils2.isBlank(response))
                response = "001";
        } catch (Exception e) {
            Log2.warning("Error sending registration set one request ", e);
            response = "001";
        }
        // A reply of seven or more characters is used whole and untrimmed as the login and is
        // paired with the generated password.
        if (response.length() >= 7) {
            RegistrationHandler handler3 = owner;
            RegistrationNumber number4 = this.number;
            String pass = p;
            String login = response;
            if (!StringUtils2.isBlank(pass) &&
                    !StringUtils2.isBlank(login)) {
                handler3.onLoginSuccess(pass, login, number4);
            } else {
                handler3.listener.onInvalidResponse();
            }
        } else if ("200".equals(response.trim())) {
            RegistrationHandler handler2 = owner;
            RegistrationNumber number3 = this.number;

            String login = VippieApplication.getSettings().getUsername();

            handler2.onLoginSuccess(VippieApplication.getSettings().getPassword(), login, number3);
        } else {
            RegistrationHandler handler = owner;
            int code2 = 0;
            try {
                // Any other reply is parsed as an integer; a non-numeric one leaves code2 at 0 and
                // ends in onError.
                code2 = Integer.parseInt(response);
                Log2.debug();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onSecondStepFailed fires for every code in this branch, before the more specific
            // event, so a listener gets two calls per failure; "412", for example, gives
            // onSecondStepFailed and then onWrongPassword.
            handler.listener
                    .onSecondStepFailed();

            switch (code2) {

                case 412:
                    handler.listener.onWrongPassword();
                    break;
                case 405:
                    handler.listener.onBanned();
                    break;
                case 1:
                    handler.listener.onCountryUnsupported();
                    break;
                case 436:
                    handler.listener.onNumberNotPending();
                    break;
                case 441:
                    handler.listener.onRequestRefused();
                    break;
                case 500:
                    handler.listener.onServerError();
                    break;
                default:
                    handler.listener.onError(); // error
                    break;
            }

        }

    }
}
