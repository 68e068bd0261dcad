/*
 * Holds one response's call and SMS rates; either list may remain empty.
 */
package unique.packagename.features.rates;

import java.util.ArrayList;

public final class RateTable {
	ArrayList<Rate> callRates = new ArrayList<>();
	ArrayList<Rate> smsRates = new ArrayList<>();
}
