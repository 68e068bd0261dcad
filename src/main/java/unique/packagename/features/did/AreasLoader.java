/*
 * Worker thread that asks the server for the areas of one offer: it posts method "getAreas" with
 * the offer id as JSON, parses the reply into AreaOffer objects and hands them to the provider's
 * listener on this thread.
 */
package unique.packagename.features.did;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

final class AreasLoader extends Thread {
	final DidProvider provider;
	final DidOffer offer;
	
	AreasLoader(DidProvider provider, DidOffer offer) {
		this.provider = provider;
		this.offer = offer;
	}
	
	public final void run() {
		provider.listener.onLoadingStarted();
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
		try {
			final JSONObject idJson = new JSONObject().put(DidOffer.ID_KEY, offer.id);
			
			NameValuePair step1Param = new BasicNameValuePair("dm", "getAreas");
			postParams.add(step1Param);
			
			final BasicNameValuePair pm = new BasicNameValuePair("pm", idJson.toString());
			postParams.add(pm);
			
			String response= DidProvider.sendRequest(postParams);
			ArrayList<AreaOffer> res = DidProvider.parseAreas(response);
			provider.listener.onAreasLoaded(res);
			
		} catch (Exception e) {
			Log2.warning("DidOfferProvider: error getting areas ", e);
		}
		// Reached whether or not the request or the parsing threw an exception, so each
		// onLoadingStarted is paired with onLoadingFinished.
		provider.listener.onLoadingFinished();
	}
}
