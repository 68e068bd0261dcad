/*
 * Called from the loader's background thread, not the UI thread.
 */
package unique.packagename.features.rates;

public interface RatesListener {
	public void onRatesLoaded(RateTable rateTable);
}
