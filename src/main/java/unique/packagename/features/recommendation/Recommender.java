/*
 * Sends recommendation calls to the server's /reco.ashx endpoint as authenticated POSTs.
 * setUntrustedReferrer builds the parameters and hands them to a RecommenderThread, which calls
 * sendRequest off the calling thread and checks the reply.
 */
package unique.packagename.features.recommendation;

import com.jalvatra.log.Log2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.net.AuthenticatedHttpRequest;

public final class Recommender {

	static String sendRequest(List<NameValuePair> params){
		String result = "";
		// Null params, or any exception from the request, yield an empty string. RecommenderThread
		// treats any reply of three characters or fewer as a numeric status, so an empty reply
		// goes down that path.
		if(params != null){
			AuthenticatedHttpRequest request = new AuthenticatedHttpRequest();
			try{
				result = request.executePost(params, VippieApplication.getStartupHelper().resolveUrl("/reco.ashx"));
				Log2.debug();
			}catch(Exception e){
				Log2.info(e);
			}
		}
		return result;
	}

	/**
	 * Sends, on its own thread, the number the user says invited them; the server cannot check it.
	 */
	public final void setUntrustedReferrer(String number) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("f", "setUntrustedReferrer"));
		params.add(new BasicNameValuePair("referrer", number));
		new RecommenderThread(this, params, "setUntrustedReferrer").start();
	}
}
