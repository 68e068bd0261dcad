package unique.packagename.features.profile;

import android.content.Context;

import com.jalvatra.log.Log2;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.net.AuthenticatedHttpRequest;

/**
 * Holds the callback that receives the results of the password threads.
 */
public final class PasswordManager {
    DidOfferCallback callback;
    private Context context;

    public PasswordManager(final Context context, final DidOfferCallback didOfferCallback) {
        this.context = context;
        this.callback = didOfferCallback;
    }

    /**
     * Posts to the password endpoint with authentication. Returns "" when the request throws, and
     * callers treat that as an unexpected response.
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
}
