/*
 * Polls the server once for this device's registration state and passes the result to the callback
 * in its CallbackHolder. It posts only the udid, taken from the RegistrationHandler behind its
 * RetryHandler, to /ds.ashx. A JSON reply becomes a RegistrationState whose code comes from "c"
 * and whose text comes from "s".
 */
package unique.packagename.registration.number;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;

final class StatusCheckTask implements Runnable {
    final RetryHandler owner;
    final CallbackHolder state;

    StatusCheckTask(RetryHandler h, CallbackHolder callbackHolder3) {
        owner = h;
        state = callbackHolder3;
    }

    @Override
    public final void run() {
        CallbackHolder info = state;
        String udid = owner.owner.udid;

        List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
        parameters.add(new BasicNameValuePair("udid", udid));

        HttpPostRequest request = new HttpPostRequest();
        String response = "";
        // send parameters
        try {
            // A failed post reports state -1 with text "error"; response then stays empty, so the
            // JSON step below is skipped and only that one event is sent.
            response = request.executePost(parameters, VippieApplication.getStartupHelper().resolveUrl("/ds.ashx"));
        } catch (Exception e) {
            Log2.warning("Error sending registration set one request ", e);
            info.callback.onStateChange(udid, new RegistrationState(info,"error",-1));
        }
        // Replies of three characters or fewer, and JSON lacking "s" or "c", produce no callback,
        // so no further check follows from this one.
        if (response.length() > 3) {
            try {
                JSONObject json = new JSONObject(response);
                String s = json.getString("s");
                // A non-numeric "c" throws NumberFormatException, which is caught and logged below.
                int diagCode = Integer.parseInt(json.getString("c"));
                // create event
                info.callback.onStateChange(udid, new RegistrationState(info, s,
                        diagCode));
            } catch (JSONException je) {
                Log2.debug();
                je.printStackTrace();
            } catch (NumberFormatException ne) {
                Log2.warning("Invalid diagnostic code in registration status reply ", ne);
            }
        }
    }

}
