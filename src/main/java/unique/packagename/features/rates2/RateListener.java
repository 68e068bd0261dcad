/*
 * Callback through which a RateChecker hands each parsed RateInfo to its observers.
 */
package unique.packagename.features.rates2;

public interface RateListener {
	
	public void onRateInfo(RateInfo rateInfo);

}
