/*
 * Contract for asynchronous rate lookups whose results reach registered RateListener callbacks.
 */
package unique.packagename.features.rates2;

import android.content.Context;

public interface RateChecker {
	
	public void addListener(RateListener listener);

	public void removeListener(RateListener listener);
	
	public void checkRate(Context context, String destination);

}
