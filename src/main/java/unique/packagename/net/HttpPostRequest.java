/*
 * Sends one HTTP request per execute call with the Apache client and returns the body, a few date
 * headers and the status code. createRequest picks the verb and addAuthHeader sets Authorization,
 * and subclasses override both. Both work through the shared request field, which execute sets
 * first, so one instance should not run two requests at once. Every call builds a fresh client
 * through createClient.
 */
package unique.packagename.net;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.jalvatra.log.Log2;
import unique.packagename.registration.DeviceId;

/**
 * Sends form encoded HTTP requests carrying device and authorization headers.
 */
public class HttpPostRequest {

	/**
	 * Set by execute from createRequest and read by addAuthHeader; it still holds the last request
	 * after execute returns.
	 */
	protected HttpRequestBase request = null;

	public final String executePost(List<NameValuePair> nameValuePairs, String url) {
		// Sends no extra headers and returns only the body, which is empty when the request
		// failed.
		HttpResult result = execute(nameValuePairs, url, null);
		return result.body;
	}

	public final HttpResult execute(List<NameValuePair> nameValuePairs, String url, List<HttpHeader> headers) {
		String responseString = "";
		String date = "";
		String expires = "";
		String lastModified = "";
		int httpStatusCode = 0;

		try {
			request = createRequest(url);
		} catch (Exception e) {
			Log2.info(e);
		}
		DefaultHttpClient httpclient = createClient();

		// With no request, nothing is sent and the result has an empty body and status 0.
		if (request != null) {
			String userAgent = UserAgent.getUserAgent();
			request.setHeader("User-Agent", userAgent);
			request.addHeader("X-VIPPIE-DEVICE-NAME", Build.MODEL);
			request.addHeader("X-VIPPIE-DEVICE-ID", DeviceId.generateDeviceUuid());
			// Authorization is set before the caller's headers, and those are added rather than
			// set, so a caller-supplied Authorization header goes out alongside it.
			addAuthHeader();
			if (headers != null) {
				for (HttpHeader header: headers) {
					if (header != null) {
						request.addHeader(header.name, header.value);
					}
				}
			}
			// Only entity-enclosing verbs such as POST and PUT get the pairs, encoded as a UTF-8
			// form.
			if (nameValuePairs != null && request instanceof HttpEntityEnclosingRequestBase) {
				try {
					((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}


			try {
				HttpResponse response = httpclient.execute(request);
				StringBuilder buff = new StringBuilder();
				// A missing header comes back as ""; each present one is also appended to buff.
				date = getHeaderValue("Date", buff, response);
				expires = getHeaderValue("Expires", buff, response);
				lastModified = getHeaderValue("Last-modified", buff, response);

				new StringBuilder().append("FastPostHttp response headers ").append(buff.toString());

				Log2.debug();

				httpStatusCode = response.getStatusLine().getStatusCode();

				if (httpStatusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					// The charset is taken from a response header literally named charset, not
					// from Content-Type, and defaults to UTF-8.
					Header charset = response.getFirstHeader("charset");
					String charsetString;
					if (charset == null) {
						charsetString = HTTP.UTF_8;
					} else {
						charsetString = charset.getValue();
					}

					if (entity != null) {
						responseString = EntityUtils.toString(entity, charsetString);
					}
				} else {
					// A non-200 status throws a plain Exception that none of the catches below
					// match, so it leaves execute to the caller even though no throws clause is
					// declared.
					throw sneakyThrow(new Exception("WA Http error" + httpStatusCode));
				}
			} catch (HttpResponseException e) {
				Log2.warning("FastPostHttp HttpResponseException ", e);
			} catch (ClientProtocolException e) {
				Log2.warning("FastPostHttp ClientProtocolException ", e);
			} catch (IOException e) {
				Log2.warning("FastPostHttp IOException ", e);
			}
		}
		// After a caught network or protocol error the body stays "", while the status code is
		// whatever was read, or 0 if none was.
		return new HttpResult(responseString, date, expires, lastModified, httpStatusCode);
	}

	@NonNull
	protected HttpRequestBase createRequest(String url) {
		return new HttpPost(url);
	}

	/**
	 * Returns the first matching header's value, or "" when it is absent, and appends the whole
	 * header line to addToBuff.
	 */
	private static String getHeaderValue(String headerName, StringBuilder addToBuff, HttpResponse response) {
		Header header = response.getFirstHeader(headerName);
		String returnString = "";
		if (header != null) {
			addToBuff.append(header.toString()).append("\n");
			returnString = header.getValue();
		}
		return returnString;
	}
	
	/**
	 * Sets a Basic Authorization header from the constant user:password text, Base64-encoded
	 * without line breaks; request must already be set.
	 */
	protected void addAuthHeader() {
		String text = "YOUR_USERNAME" + ":" + "YOUR_PASSWORD";
		String encoded = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
		String val = "Basic " + encoded;
		request.setHeader("Authorization", val);
	}


	/**
	 * Registers plain sockets on port 80 and the default SSL factory on 443 under a thread-safe
	 * connection manager, with 30000 ms connect and read timeouts. Any setup exception falls back
	 * to a default client.
	 */
	public static DefaultHttpClient createClient() {
		DefaultHttpClient ret = null;

		try {
			SSLSocketFactory sf;
			sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);

			// Register the HTTP and HTTPS Protocols. HTTP is on port 80. HTTPS is on port 443.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sf, 443));

			// Create a client connection manager using the connection parameters and scheme registry.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

			// Create the http client with the configured client connection manager and
			// the connection parameter. This is used to actually send the request from
			// the client to the server.
			ret = new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
			ret = new DefaultHttpClient();
		}

		return ret;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler demands no throws
		// clause. The declared return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
