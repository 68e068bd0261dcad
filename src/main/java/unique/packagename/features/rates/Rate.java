/*
 * Pairs a destination name with its display-ready rate text.
 */
package unique.packagename.features.rates;

public final class Rate {
	String country;
	String rate;
	
	public Rate(String country, String rate) {
		super();
		this.country = country;
		this.rate = rate;
	}
}
