/*
 * Worker thread that buys a number for an offer and area: it posts method "buyDid" with the offer
 * and area fields as JSON, then reads the reply either as a status code or as the bought number
 * and tells the provider's listener.
 */
package unique.packagename.features.did;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

final class NumberPurchaser extends Thread {
	final DidProvider provider;
	final DidOffer offer;
	final AreaOffer area;
	
	NumberPurchaser(DidProvider provider, DidOffer offer, AreaOffer area) {
		this.provider = provider;
		this.offer = offer;
		this.area = area;
	}
	
	public final void run() {
		provider.listener.onLoadingStarted();
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
		try {
			final JSONObject idJson = new JSONObject();
			idJson.put(DidOffer.ID_KEY, offer.id);
			idJson.put(DidOffer.COUNTRY_CODE_KEY, offer.countryCode);
			idJson.put(DidOffer.COUNTRY_NAME_KEY, offer.countryName);
			idJson.put(AreaOffer.NAME_KEY, area.name);
			// The area code alone is sent as a string; the other area values go as numbers.
			idJson.put(AreaOffer.CODE_KEY, String.valueOf(area.code));
			idJson.put(AreaOffer.FIRST_KEY, area.firstValue);
			idJson.put(AreaOffer.SECOND_KEY, area.secondValue);
			NameValuePair step1Param = new BasicNameValuePair("dm", "buyDid");
			postParams.add(step1Param);
			
			final BasicNameValuePair pm = new BasicNameValuePair("pm", idJson.toString());
			postParams.add(pm);
			
			String response= DidProvider.sendRequest(postParams);
			
			// a three-character response is a status code, anything else is the purchased number
			if (response.length() == 3) {
				int code = -1;
				try {
					code = Integer.parseInt(response);
					// Only 442 and 500 reach the listener; another numeric code is ignored, and a
					// non-numeric one such as "abc" is logged.
					switch (code) {
						case 442: provider.listener.onPurchaseSuccess();break;
						case 500: provider.listener.onPurchaseFailed();break;
					}
				} catch (Exception e) {
					Log2.warning("Error parsing buy response code ", e);
				}
				
			} else {
				try {
					// An empty reply from a failed request lands here and fails JSON parsing, so
					// it is only logged.
					JSONObject numberJson = new JSONObject(response);
					DidNumber res = new DidNumber(numberJson);
					provider.listener.onNumberPurchased(res);
					
				} catch (JSONException e) {
					Log2.warning("Error parsing buy response json ", e);
				}
			}
			
		} catch (Exception e) {
			Log2.warning("DidOfferProvider: error buying number ", e);
		}
		provider.listener.onLoadingFinished();
	}
}
