/*
 * Defines each server call as an enum constant that supplies its HTTP method, URL, request body,
 * extra headers and a parser turning the response text into an ActionResult. Bodies are built in
 * setRequestBody from positional args and kept in a field of the constant, so setRequestBody must
 * run before getRequestBody. Because constants are singletons, that field is shared by every
 * caller. Parsers use getStatusFromResponse for status and message JSON and getErrorResponse for
 * JSON parse failures, so bad replies come back as FAIL results rather than exceptions.
 */
package unique.packagename.net;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.northeastvoip.ocy.R;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.log.Log2;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsProvider;
import unique.packagename.util.DeviceUtils;

public enum HttpAction implements HttpAction2 {

	/**
	 * GET whose reply must report status "0" and carry a nonce, which becomes the single value.
	 */
	GooglePaymentId {

		private static final String PAYMENT_ID__URL = "android.start";

		// Holds the body from the last setRequestBody call and is shared by all callers of this
		// constant.
		private StringEntity mRequestBody;

		@Override
		public final int getHttpMethod() {
			return HttpMethodType.GET;
		}

		@Override
		public final void setRequestBody(String[] args) {
			try {
				// args is ignored; the request carries an empty body.
				mRequestBody = new StringEntity("");
			} catch (UnsupportedEncodingException e) {
				Log2.info(e);
			}
		}

		@Override
		public final String getUrl() {
			// The fixed path is appended to whatever base DeviceUtils.serverUrl returns for the
			// given default.
			return String.format("%s%s", DeviceUtils.serverUrl("http://203.0.113.10/osand/"), PAYMENT_ID__URL);
		}

		@Override
		public final StringEntity getRequestBody() {
			return mRequestBody;
		}

		@Override
		public final ActionResult getActionResponse(String response) {
			ActionResult res;
			try {
				JSONObject fullResult = new JSONObject(response);
				// Any status other than "0" yields FAIL with the missing-transaction resource, and
				// that result is returned unchanged.
				res = getStatusFromResponse(name(), fullResult, R.string.billing_missing_transaction_id);
				if (ResultStatus.OK.equals(res.getStatus())) {
					// optString gives "" for a missing key, so a reply with status "0" but no
					// nonce still becomes FAIL.
					String nonce = fullResult.optString("nonce");
					if (nonce == null | "".equals(nonce)) {
						res = new ActionResult(ResultStatus.FAIL, R.string.billing_missing_transaction_id, null);
					} else {
						res = new ActionResult(ResultStatus.OK, new String[] { nonce });
					}
				}
			} catch (JSONException e) {
				res = getErrorResponse(e);
			}

			return res;
		}

		@Override
		public final Map<String, String> getHeaders(Context context) {
			return null;
		}
	},

	/**
	 * POST of plain and encrypted purchase data as JSON; the reply array becomes the values.
	 */
	GooglePaymentFinalize {

		private static final String FULLFILL_TRANSACTION_URL = "android.finalize";

		private StringEntity mRequestBody;

		@Override
		public final int getHttpMethod() {
			return HttpMethodType.POST;
		}

		@Override
		public final void setRequestBody(String[] args) {
			// Expects args[0] as plain data and args[1] as encrypted data, so fewer than two
			// entries throw ArrayIndexOutOfBoundsException. On a JSON or encoding error,
			// mRequestBody keeps its previous value.
			String plainData = args[0];
			String encryptedData = args[1];
			JSONObject jSonRequest = new JSONObject();
			try {
				jSonRequest.put("plainData", plainData);
				jSonRequest.put("encryptedData", encryptedData);
				mRequestBody = new StringEntity(jSonRequest.toString());
			} catch (JSONException e) {
				Log2.warning("HttpAction.FinalizeTranaction: Problems with creating JSON object", e);
			} catch (UnsupportedEncodingException e) {
				Log2.info(e);
			}
		}

		@Override
		public final String getUrl() {
			return String.format("%s%s", DeviceUtils.serverUrl("http://203.0.113.10/osand/"), FULLFILL_TRANSACTION_URL);
		}

		@Override
		public final StringEntity getRequestBody() {
			return mRequestBody;
		}

		@Override
		public final ActionResult getActionResponse(String response) {
			ActionResult res;
			try {
				// The reply must be a JSON array read element by element as strings, so ["a","b"]
				// gives values {"a","b"}. A reply that is not an array becomes FAIL through
				// getErrorResponse.
				JSONArray results = new JSONArray(response);
				String[] values = new String[results.length()];
				for (int i = 0; i < results.length(); i++) {
					values[i] = results.getString(i);
				}
				res = new ActionResult(ResultStatus.OK, values);
			} catch (JSONException e) {
				res = getErrorResponse(e);
			}

			return res;

		}

		@Override
		public final Map<String, String> getHeaders(Context context) {
			return null;
		}
	},

	/**
	 * POST of a form body with sm fixed to referral, sent with its own Basic authorization header.
	 */
	ReferrerFinalize {
		private static final String FINALIZE_REFERRAL_URL = "/store.ashx";

		private StringEntity mRequestBody;

		@Override
		public final int getHttpMethod() {
			return HttpMethodType.POST;
		}

		@Override
		public final void setRequestBody(String[] args) {
			// Only args[0] is used, placed as the pm value exactly as given, without URL encoding.
			String requestBody = "sm=referral&pm=%s";
			try {
				mRequestBody = new StringEntity(String.format(requestBody, args[0]));
			} catch (UnsupportedEncodingException e) {
				Log2.info(e);
			}

		}

		@Override
		public final String getUrl() {
			// Resolved through the startup helper rather than DeviceUtils.serverUrl, as are the
			// reseller and register calls.
			return VippieApplication.getStartupHelper().resolveUrl(FINALIZE_REFERRAL_URL);
		}

		@Override
		public final StringEntity getRequestBody() {
			return mRequestBody;
		}

		@Override
		public final ActionResult getActionResponse(String response) {
			ActionResult res;
			try {
				JSONArray results = new JSONArray(response);
				String[] values = new String[results.length()];
				for (int i = 0; i < results.length(); i++) {
					values[i] = results.getString(i);
				}
				res = new ActionResult(ResultStatus.OK, values);
			} catch (JSONException e) {
				res = getErrorResponse(e);
			}

			return res;

		}

		@Override
		public final Map<String, String> getHeaders(Context context) {
			// This constant builds Basic authorization itself from the stored account credentials,
			// in the same way as AuthenticatedHttpRequest.
			Map<String, String> headers = new HashMap<>();
			AccountSettings settings = VippieApplication.getSettings();
			String user = settings.getUsername();
			String pass = settings.getPassword();
			String text = String.format("%s:%s", user, pass);
			String base64 = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
			headers.put("Authorization", "Basic " + base64);
			return headers;
		}
	},

	AmazonPayment {
		private static final String FULLFILL_TRANSACTION_URL = "Amazon.finalize";

		private StringEntity mRequestBody;

		@Override
		public final int getHttpMethod() {
			return HttpMethodType.POST;
		}

		@Override
		public final void setRequestBody(String[] args) {
			// Argument order is user id first and receipt id second; the receipt is sent as
			// purchaseToken.
			String userID = args[0];
			String receiptID = args[1];
			JSONObject jSonRequest = new JSONObject();
			try {
				jSonRequest.put("purchaseToken", receiptID);
				jSonRequest.put("userId", userID);
				mRequestBody = new StringEntity(jSonRequest.toString());
			} catch (JSONException e) {
				Log2.warning("HttpAction.FinalizeTranaction: Problems with creating JSON object", e);
			} catch (UnsupportedEncodingException e) {
				Log2.info(e);
			}
		}

		@Override
		public final String getUrl() {
			return String.format("%s%s", DeviceUtils.serverUrl("http://203.0.113.10/osand/"), FULLFILL_TRANSACTION_URL);
		}

		@Override
		public final StringEntity getRequestBody() {
			return mRequestBody;
		}

		@Override
		public final ActionResult getActionResponse(String response) {
			ActionResult res;
			try {
				JSONObject result = new JSONObject(response);
				// getString throws for a missing status or message, which ends in getErrorResponse
				// as FAIL. Status "0" gives OK with the message as the value, and any other status
				// gives AUTH_FAIL carrying the message text.
				String status = result.getString("status");
				String message = result.getString("message");
				if ("0".equals(status)) {
					res = new ActionResult(ResultStatus.OK, new String[] { message });
				} else {
					res = new ActionResult(ResultStatus.AUTH_FAIL, message, null);
				}
			} catch (JSONException e) {
				res = getErrorResponse(e);
			}

			return res;

		}

		@Override
		public final Map<String, String> getHeaders(Context context) {
			return null;
		}
	},

	Balance {

		// balanceUrl and isGet are set by getUrl and read by getHttpMethod and getRequestBody, so
		// getUrl must run first. Until then the method is POST.
		private String balanceUrl;
		private boolean isGet = false;

		@Override
		public final int getHttpMethod() {
			return isGet ? HttpMethodType.GET : HttpMethodType.POST;
		}

		@Override
		public final void setRequestBody(String[] args) {
		}

		@Override
		public final String getUrl() {
			SettingsProvider settings = VippieApplication.getSettings();
			String user = settings.getUsername();//login
			String password = settings.getPassword();//pass
			// Reads the configured URL template; a template containing '?' switches the call to
			// GET with no body. For example, a template ending in ?u=@user@&p=@password@ is sent
			// as GET, with both placeholders replaced by the URI-encoded credentials.
			balanceUrl = settings.getPreferenceStore().get("settings_key_balance_url").value;
			isGet = balanceUrl.contains("?");
			balanceUrl = balanceUrl.replace("@user@", Uri.encode(user)).replace("@password@", Uri.encode(password));

			return balanceUrl;

		}

		@Override
		public final StringEntity getRequestBody() {
			if (isGet) {
				return null;
			}
			// The POST form sends pin as the account username and f as getClientBalance.
			List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
			parameters.add(new BasicNameValuePair("pin", VippieApplication.getSettings().getUsername()));
			parameters.add(new BasicNameValuePair("f", "getClientBalance"));
			StringEntity postEntity = null;
			try {
				postEntity = new UrlEncodedFormEntity(parameters);
			} catch (UnsupportedEncodingException e) {
				Log2.warning("Cannot create Entity", e);
			}
			return postEntity;
		}

		@Override
		public final ActionResult getActionResponse(String response) {
			// The raw response text is passed through as the single value without any parsing.
			return new ActionResult(ResultStatus.OK, new String[] { response });
		}

		@Override
		public final Map<String, String> getHeaders(Context context) {
			return null;
		}
	},

	/**
	 * ResellerBalance and ResellerCheckRate both POST with no body to a resolved path and return
	 * the raw reply unchanged.
	 */
	ResellerBalance {

		@Override
		public final int getHttpMethod() {
			return HttpMethodType.POST;
		}

		@Override
		public final void setRequestBody(String[] args) {
		}

		@Override
		public final String getUrl() {
			return VippieApplication.getStartupHelper().resolveUrl("/balance.ashx");
		}

		@Override
		public final StringEntity getRequestBody() {
			return null;
		}

		@Override
		public final ActionResult getActionResponse(String response) {
			return new ActionResult(ResultStatus.OK, new String[] { response });
		}

		@Override
		public final Map<String, String> getHeaders(Context context) {
			return null;
		}
	},

	ResellerCheckRate {

		@Override
		public final int getHttpMethod() {
			return HttpMethodType.POST;
		}

		@Override
		public final void setRequestBody(String[] args) {
		}

		@Override
		public final String getUrl() {
			return VippieApplication.getStartupHelper().resolveUrl("/rates.ashx");
		}

		@Override
		public final StringEntity getRequestBody() {
			return null;
		}

		@Override
		public final ActionResult getActionResponse(String response) {
			return new ActionResult(ResultStatus.OK, new String[] { response });
		}

		@Override
		public final Map<String, String> getHeaders(Context context) {
			return null;
		}
	},

	Login {
		@Override
		public final int getHttpMethod() {
			return HttpMethodType.GET;
		}

		@Override
		public final void setRequestBody(String... args) {
		}

		@Override
		public final String getUrl() {
			return "";
		}

		@Override
		public final StringEntity getRequestBody() {
			return null;
		}

		@Override
		public final ActionResult getActionResponse(String response) {
			// Expects an XML reply that describes the server to connect to.
			ActionResult res;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// Refuse document type declarations so no external entities get resolved.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException unsupported) {
					// The platform parser does not know this feature.
				}
				DocumentBuilder builder;
				builder = factory.newDocumentBuilder();
				InputSource inputSource = new InputSource();
				inputSource.setCharacterStream(new StringReader(response));
				Document doc = builder.parse(inputSource);
				String adres = null;
				String port = null;
				String new_tunnel_port = null;
				String sip_new_tunnel_remote_port = null;

				// Each tag is read from its first occurrence only, and a missing tag leaves its
				// value null.
				NodeList adressElements = doc.getElementsByTagName("address");
				if (adressElements.getLength() > 0) {
					adres = adressElements.item(0).getTextContent();
				}

				NodeList portElements = doc.getElementsByTagName("port");
				if (portElements.getLength() > 0) {
					port = portElements.item(0).getTextContent();
				}

				NodeList new_tunnel_portElements = doc.getElementsByTagName("new_tunnel_port");
				if (new_tunnel_portElements.getLength() > 0) {
					new_tunnel_port = new_tunnel_portElements.item(0).getTextContent();
				}

				NodeList sip_new_tunnel_remote_portElements = doc.getElementsByTagName("sip_new_tunnel_remote_port");
				if (sip_new_tunnel_remote_portElements.getLength() > 0) {
					sip_new_tunnel_remote_port = sip_new_tunnel_remote_portElements.item(0).getTextContent();
				}

				// Only address and port are required. OK carries {address, port, new_tunnel_port,
				// sip_new_tunnel_remote_port}, and the last two may be null.
				if (adres != null && port != null) {
					String.format("HttpResponseBodyFromXmlParser: Server address corectly parsed from http response: %s:%s", adres, port);
					Log2.debug();
					res = new ActionResult(ResultStatus.OK, new String[] { adres, port, new_tunnel_port, sip_new_tunnel_remote_port });
				} else {
					Log2.debug();
					res = new ActionResult(ResultStatus.FAIL, "HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address", 
							new IllegalArgumentException("HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address"));
				}

			} catch (Exception e) {
				// Any parser or configuration failure, including a rejected DOCTYPE, ends as FAIL
				// with the exception attached.
				Log2.warning("HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response", e);
				res = new ActionResult(ResultStatus.FAIL, "HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response", e);
			}
			return res;
		}

		@Override
		public final Map<String, String> getHeaders(Context context) {
			return null;
		}
	},

	/**
	 * A GET with no body that hands back the raw reply as the single value.
	 */
	CallThru {
		@Override
		public final Map<String, String> getHeaders(Context context) {
			return null;
		}

		@Override
		public final String getUrl() {
			return "";
		}

		@Override
		public final ActionResult getActionResponse(String response) {
			return new ActionResult(ResultStatus.OK, new String[] { response });
		}

		@Override
		public final void setRequestBody(String... args) {
		}

		@Override
		public final StringEntity getRequestBody() {
			return null;
		}

		@Override
		public final int getHttpMethod() {
			return HttpMethodType.GET;
		}
	},

	RegisterLoginPass {

		// Stored by setRequestBody (args[0] user, args[1] password) and read later by
		// getRequestBody, so the two calls must run in that order on the shared constant.
		private String mUser;
		private String mPass;

		@Override
		public final int getHttpMethod() {
			return HttpMethodType.POST;
		}

		@Override
		public final void setRequestBody(String[] args) {
			mUser = args[0];
			mPass = args[1];
		}

		@Override
		public final String getUrl() {
			return VippieApplication.getStartupHelper().resolveUrl("/authorize.ashx");
		}

		@Override
		public final StringEntity getRequestBody() {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>(2);
			parameters.add(new BasicNameValuePair("un", mUser));
			parameters.add(new BasicNameValuePair("up", mPass));
			StringEntity postEntity = null;
			try {
				postEntity = new UrlEncodedFormEntity(parameters);
			} catch (UnsupportedEncodingException e) {
				Log2.warning("Cannot create Entity", e);
			}
			return postEntity;
		}

		@Override
		public final ActionResult getActionResponse(String response) {
			ActionResult res;
			try {
				JSONObject result = new JSONObject(response);

				String login = result.getString("l");
				String password = result.getString("p");
				// Both l and p must be non-empty; for example, {"l":"","p":"x"} gives AUTH_FAIL. A
				// missing key throws and becomes FAIL through getErrorResponse.
				if (!"".equals(login) && !"".equals(password)) {
					res = new ActionResult(ResultStatus.OK, new String[] { login, password });
				} else {
					res = new ActionResult(ResultStatus.AUTH_FAIL, "Incorrect user/pass", null);
				}
			} catch (JSONException e) {
				res = getErrorResponse(e);
			}

			return res;
		}

		@Override
		public final Map<String, String> getHeaders(Context context) {
			return null;
		}
	};

	/**
	 * Returns the text between the first start marker and the next end marker after it, or null
	 * when either is absent. For example, with params "a=1;b=2", start "b=" and end ";", the start
	 * is found at 4 but no ';' follows, so the result is null.
	 */
	private static String getValue(String params, String start, String end) {
		String value = null;
		int index = params.indexOf(start);
		if (index >= 0) {
			int end_index = params.indexOf(end, index);
			if (end_index >= index + start.length()) {
				value = params.substring(index + start.length(), end_index);
			}
		}
		return value;
	}

	/**
	 * A status equal to "0" gives OK with an empty value array. Any other or missing status
	 * (optString gives "") becomes FAIL with errorId as messageResId.
	 */
	private static ActionResult getStatusFromResponse(String message, JSONObject result, int errorId) {
		String status = result.optString("status");
		String statusMessage = result.optString("message");
		ActionResult res;
		if ("0".equals(status)) {
			String.format("HttpAction.%s Status: %s, Message: %s", message, status, statusMessage);
			Log2.debug();
			res = new ActionResult(ResultStatus.OK, new String[] {});
		} else {
			String.format("HttpAction.%s Status: %s, Message: %s", message, status, statusMessage);
			Log2.warning();
			res = new ActionResult(ResultStatus.FAIL, errorId, null);
		}

		return res;
	}

	/**
	 * Logs the JSON parse failure and wraps it as FAIL with a fixed message and the exception.
	 */
	private static ActionResult getErrorResponse(JSONException exception) {
		String message = "HTTP: Problem with parsing json reqest";
		Log2.warning(message, exception);
		return new ActionResult(ResultStatus.FAIL, message, exception);
	}
}
