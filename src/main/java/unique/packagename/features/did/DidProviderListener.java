/*
 * Callbacks for the number service; the loader threads call them on their own threads, with
 * onLoadingStarted and onLoadingFinished around each operation.
 */
package unique.packagename.features.did;

import java.util.ArrayList;
import java.util.TreeMap;

public interface DidProviderListener {
	public void onNumbersLoaded(ArrayList<DidNumber> numbers);
	public void onNumbersLoadFailed();
	public void onCountriesLoaded(TreeMap<String, DidOffer[]> countryOffers);
	public void onAreasLoaded(ArrayList<AreaOffer> areas);
	public void onNumberPurchased(DidNumber numbers);
	public void onPurchaseSuccess();
	public void onPurchaseFailed();
	public void onNumberCancelled();
	public void onLoadingStarted();
	public void onLoadingFinished();
}
