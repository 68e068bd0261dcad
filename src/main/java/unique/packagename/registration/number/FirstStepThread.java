/*
 * Sends the first registration request for a number on its own thread and hands the server's reply
 * to RegistrationHandler.handleResponse, which notifies the handler's listener and stores the
 * result. startRegistration creates and starts it with the handler, the number, the code and
 * whether to use the spn endpoint. Because handleResponse runs inside run, its listener callbacks
 * arrive on this background thread, not on the caller's.
 */
package unique.packagename.registration.number;

import java.util.List;

import org.apache.http.NameValuePair;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.AuthenticatedHttpRequest;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.util.StringUtils2;

final class FirstStepThread extends Thread {
    final RegistrationHandler owner;
    final RegistrationNumber number;
    final String code;
    final boolean useSpn;

    FirstStepThread(RegistrationHandler registrationHandler, RegistrationNumber registrationNumber, String s, boolean b) {
        owner = registrationHandler;
        number = registrationNumber;
        code = s;
        useSpn = b;
    }

    @Override
    public final void run() {

        // udid is read from the owner only when the thread runs, so init must already have set it.
        List<NameValuePair> parameters = RegistrationHandler.buildParameters(number, owner.udid, code);
        new StringBuilder("RegistrationHandler: step 1").append(parameters.toString());
        Log2.debug();

        HttpPostRequest request;

        String url;
        // spn requests go through AuthenticatedHttpRequest to /spn.ashx; all others go as a plain
        // post to /register.ashx.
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
        // send parameters to serwer
        try {
            response = request.executePost(parameters, url);

            // A blank reply and a failed post both become "001", which handleResponse parses as 1
            // and reports as onCountryUnsupported.
            if (StringUtils2.isBlank(response))
                response = "001";

        } catch (Exception e) {
            Log2.warning("Error sending registration set one request ",
                    e);
            response = "001";
        }

        RegistrationHandler.handleResponse(owner, number, response);
    }
}
