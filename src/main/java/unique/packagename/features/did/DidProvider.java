/*
 * Client side of the server's number service: each operation posts form fields to the did.ashx URL
 * through sendRequest, with "dm" naming the method and "pm" carrying JSON arguments. Number
 * loading and cancellation run on threads started here, while OffersLoader, AreasLoader and
 * NumberPurchaser are separate threads that use sendRequest, the parse methods and the listener
 * field. Every worker reports to the listener on its own thread, bracketed by onLoadingStarted and
 * onLoadingFinished.
 */
package unique.packagename.features.did;

import android.content.Context;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.AuthenticatedHttpRequest;

public final class DidProvider {
	private Context context;
	
	/**
	 * Read directly by the loader threads in this package; callbacks arrive on those threads, not
	 * on the caller's.
	 */
	DidProviderListener listener;
	
	public DidProvider(Context context, DidProviderListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Returns the response body, or "" when the URL cannot be resolved or the post throws; that
	 * empty string then fails JSON parsing in the callers.
	 */
	public static String sendRequest(ArrayList<NameValuePair> postParams) {
		String res = "";
		AuthenticatedHttpRequest request = new AuthenticatedHttpRequest();
		try {
			String url = VippieApplication.getStartupHelper().resolveUrl("/did.ashx");
			res = request.executePost(postParams, url);
			
		} catch (Exception e) {
			Log2.warning("DidOfferProvider request error", e);
		}
		return res;
	}
	
	public final void loadNumbers() {
		Thread t = new Thread() {
			public final void run() {
				listener.onLoadingStarted();
				
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
				try {
					NameValuePair step1Param = new BasicNameValuePair("dm", "getDids");
					postParams.add(step1Param);
					String response = sendRequest(postParams);
					ArrayList<DidNumber> res = parseNumbers(response);
					listener.onNumbersLoaded(res);
					
				} catch (Exception e) {
					Log2.warning("DidOfferProvider: error getting numbers array ", e);
					// Only this operation reports a failed load to the listener; the others just
					// log.
					listener.onNumbersLoadFailed();
				}
				listener.onLoadingFinished();
			}
		};
		t.start();
	}

	protected  static ArrayList<DidNumber> parseNumbers(String html)
	throws JSONException {
		Log2.debug();
		ArrayList<DidNumber> numbers = new ArrayList<DidNumber>();
		JSONArray offersJson = new JSONArray(html);
		for (int i = 0;i < offersJson.length();i++) {
			final JSONObject offerJson = offersJson.getJSONObject(i);
			DidNumber offer = new DidNumber(offerJson);
			numbers.add(offer);
		}
		return numbers;
	}

	/**
	 * Groups offers by country name in natural string order; a repeated country gets a new array
	 * one longer with the offer appended, e.g. three offers for one country yield arrays of 1, 2,
	 * then 3, keeping input order.
	 */
	protected static TreeMap<String, DidOffer[]> parseOffers(String html) throws JSONException {
		TreeMap<String, DidOffer[]> offers = new TreeMap<String, DidOffer[]>();
		JSONArray offersJson = new JSONArray(html);
		for (int i = 0;i < offersJson.length();i++) {
			final JSONObject offerJson = offersJson.getJSONObject(i);
			DidOffer offer = new DidOffer(offerJson);
			final DidOffer[] countryOffers = offers.get(offer.countryName);
            if (countryOffers != null) {
				final DidOffer[] didOffers = new DidOffer[countryOffers.length+1];
				System.arraycopy(countryOffers, 0, didOffers, 0, countryOffers.length);
				didOffers[countryOffers.length] = offer;
				offers.put(offer.countryName, didOffers);
				
			} else {
				offers.put(offer.countryName, new DidOffer[] { offer });
			}
		}
		return offers;
	}
	
	
	public final void cancelNumber(final String number, final boolean cancelNow) {
		Thread t = new Thread() {
			public final void run() {
				listener.onLoadingStarted();
				
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
				try {
					final JSONObject json = new JSONObject();
					json.put("pn", number);
					json.put("cn", cancelNow);
					
					NameValuePair step1Param = new BasicNameValuePair("dm", "cancelDid");
					postParams.add(step1Param);
					
					final BasicNameValuePair pm = new BasicNameValuePair("pm", json.toString());
					postParams.add(pm);
					
					// The response is not inspected; onNumberCancelled follows once sendRequest
					// returns, including when it returned "".
					sendRequest(postParams);
					listener.onNumberCancelled();
					
				} catch (Exception e) {
					Log2.warning("Error during number remove ", e);
				}
				listener.onLoadingFinished();
			}
		};
		t.start();
	}
	
	protected  static ArrayList<AreaOffer> parseAreas(String html) throws JSONException {
		ArrayList<AreaOffer> areas = new ArrayList<AreaOffer>();
		JSONArray offersJson = new JSONArray(html);
		for (int i = 0;i < offersJson.length();i++) {
			final JSONObject offerJson = offersJson.getJSONObject(i);
			AreaOffer area = new AreaOffer(offerJson);
			areas.add(area);
		}
		return areas;
	}
}
