package unique.packagename.features.recommendation;

import com.jalvatra.log.Log2;

import java.util.List;

import org.apache.http.NameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.net.AuthenticatedHttpRequest;

public final class Recommender {

	/**
	 * Returns an empty string when params is null or the request throws, so callers never get
	 * null.
	 */
	static String sendRequest(List<NameValuePair> params){
		String result = "";
		if(params != null){
			AuthenticatedHttpRequest request = new AuthenticatedHttpRequest();
			try{
				result = request.executePost(params, VippieApplication.getStartupHelper().buildUrl("/reco.ashx"));
				Log2.debug();
			}catch(Exception e){
				Log2.info(e);
			}
		}
		return result;
	}
}
