/*
 * Posts an email address, with the package name passed in as pn, the OS version, device name, app
 * version and udid, to /nc.ashx on a background thread. It reports the outcome through the owner's
 * onVoicemailEmailResult. Unlike the registration requests, pn here carries the package name given
 * to the constructor, not a phone number.
 */
package unique.packagename.registration.number;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;

final class VoicemailEmailThread extends Thread {
    final RegistrationHandler owner;
    final String packageName;
    final String udid;
    final String email;

    VoicemailEmailThread(RegistrationHandler registrationHandler, String s, String s2, String s3) {
        owner = registrationHandler;
        packageName = s;
        udid = s2;
        email = s3;
    }

    @Override
    public final void run() {

        List<NameValuePair> parameters = new ArrayList<NameValuePair>(6);
        parameters.add(new BasicNameValuePair("pn", packageName));
        parameters.add(new BasicNameValuePair("os", "and"));
        parameters.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
        parameters.add(new BasicNameValuePair("d", Build.DEVICE));
        parameters.add(new BasicNameValuePair("vvn",
                VippieApplication.getAppVersion()));
        parameters.add(new BasicNameValuePair("udid", udid));
        parameters.add(new BasicNameValuePair("em", email));

        HttpPostRequest request = new HttpPostRequest();

        try {
            String response = request.executePost(parameters, VippieApplication
                    .getStartupHelper().resolveUrl(
                            "/nc.ashx"));
            Log2.debug();
            // Only a reply exactly equal to "200", with no surrounding whitespace, counts as
            // success; any other reply, null included, reports false.
            if ("200".equals(response))
                owner.listener.onVoicemailEmailResult(true);
            else
                owner.listener.onVoicemailEmailResult(false);
        } catch (Exception e) {
            // A failed post is only logged, so in that case the listener receives no result at
            // all.
            Log2.warning("Error setting voicemail attachmend send email ",
                    e);
        }
    }

}
