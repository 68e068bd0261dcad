/*
 * Repeats the first-step request on a background thread with the fixed code "-4", always as a
 * plain post to /register.ashx. It then passes the reply to RegistrationHandler.handleResponse, so
 * the owner's listener and the stored result are updated just as for the first step.
 */
package unique.packagename.registration.number;

import java.util.List;

import org.apache.http.NameValuePair;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.util.StringUtils2;

public final class LoginThread extends Thread {
    final RegistrationHandler owner;
    final RegistrationNumber number;

    public LoginThread(RegistrationHandler registrationHandler, RegistrationNumber registrationNumber) {
        owner = registrationHandler;
        number = registrationNumber;
    }

    @Override
    public final void run() {

        List<NameValuePair> parameters = RegistrationHandler.buildParameters(number, owner.udid, "-4");
        new StringBuilder("RegistrationHandler: login").append(parameters.toString());
        Log2.debug();

        HttpPostRequest request;

        String url;

        request = new HttpPostRequest();
        url = VippieApplication.getStartupHelper()
                .resolveUrl("/register.ashx");

        String response;
        // send parameters to serwer
        try {
            // As in the first step, a blank reply or a failed post is replaced by "001", which
            // handleResponse reports through onCountryUnsupported.
            response = request.executePost(parameters, url);

            if (StringUtils2.isBlank(response))
                response = "001";

        } catch (Exception e) {
            Log2.warning("Error sending login set one request ",
                    e);
            response = "001";
        }

        RegistrationHandler.handleResponse(owner, number, response);
    }
}
