/*
 * Worker thread that fetches all offers with method "getCountries", groups them by country through
 * DidProvider.parseOffers and hands the map to the listener.
 */
package unique.packagename.features.did;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.log.Log2;

final class OffersLoader extends Thread {
	final DidProvider provider;
	
	OffersLoader(DidProvider provider){this.provider = provider;}
	
	
	public final void run() {
		provider.listener.onLoadingStarted();
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		NameValuePair step1Param = new BasicNameValuePair("dm", "getCountries");
		postParams.add(step1Param);
		
		// Outside the try because sendRequest logs its own failures and returns "", which then
		// fails in parseOffers and is logged below.
		String response= DidProvider.sendRequest(postParams);
		try {
			TreeMap<String, DidOffer[]> countryOffers = DidProvider.parseOffers(response);
			
			new StringBuilder("DidOfferProvider: offers: )").append(DidOffer.offersToString(countryOffers));
			Log2.error();
			provider.listener.onCountriesLoaded(countryOffers);
			
		} catch (Exception e) {
			Log2.warning( "DidOfferProvider: error getting offers "  ,e);
		}
		provider.listener.onLoadingFinished();
	}
}
