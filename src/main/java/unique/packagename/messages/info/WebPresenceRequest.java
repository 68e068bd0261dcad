/*
 * Posts a named command to the web presence history endpoint through AuthenticatedHttpRequest,
 * with the command name as "cm" and the JSON parameters as text in "pm". messageId and login are
 * held for callers that copy them into that JSON.
 */
package unique.packagename.messages.info;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.net.AuthenticatedHttpRequest;
import unique.packagename.net.HttpResult;
import unique.packagename.util.DeviceUtils;

/**
 * Holds the message id and the login sent as "rs".
 */
public final class WebPresenceRequest {
	final String messageId;
	final String login;

	public WebPresenceRequest(String messageId, String login) {
		this.messageId = messageId;
		this.login = login;
	}

	static HttpResult post(String method, JSONObject content) {
		AuthenticatedHttpRequest request = new AuthenticatedHttpRequest();
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>(1);
		parameters.add(new BasicNameValuePair("cm", method));
		parameters.add(new BasicNameValuePair("pm", content.toString()));
		// When execute throws, the exception is logged and this empty result is returned instead
		// of the error propagating.
		HttpResult result = HttpResult.empty();
		try {
			result = request.execute(parameters, DeviceUtils.serverUrl("https://webpresence.example/history"), null);
		} catch (Exception ex) {
			Log2.verbose("WebPresence exception ", ex);
		}
		return result;
	}

}
