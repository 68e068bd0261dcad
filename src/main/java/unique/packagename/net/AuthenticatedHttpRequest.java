/*
 * Sends requests with HTTP Basic authorization built from the account's stored username and
 * password, replacing the base class header; it relies on execute having set request before
 * addAuthHeader runs.
 */
package unique.packagename.net;

import android.util.Base64;

import com.jalvatra.settings.AccountSettings;

import unique.packagename.VippieApplication;

public class AuthenticatedHttpRequest extends HttpPostRequest {
    @Override
    protected final void addAuthHeader() {
        AccountSettings settings = VippieApplication.getSettings();
        String text = String.format("%s:%s", settings.getUsername(), settings.getPassword());
        String encoded = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
        String val = "Basic " + encoded;
        request.setHeader("Authorization", val);
    }
}
