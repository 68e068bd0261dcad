/*
 * One number offer parsed from a JSON object: country, setup days, term in months and prices;
 * DidProvider.parseOffers groups them by country name.
 */
package unique.packagename.features.did;

import java.util.Collection;
import java.util.TreeMap;

import org.json.JSONObject;

import com.jalvatra.log.Log2;

public final class DidOffer {
	public static String ID_KEY= "id";
	public static String COUNTRY_CODE_KEY= "cc";
	/**
	 * Public keys reused by DidNumber and NumberPurchaser when parsing and building the purchase
	 * request.
	 */
	public static String COUNTRY_NAME_KEY= "co";
	
	public int id;
	public String countryCode = "";
	public String countryName = "";
	public int setupDays;
	
	
	public int months;
	public double monthlyPrice;
	public double setupPrice;
	
	
	private String setupDaysKey = "pd";
	private String monthsKey = "pn";
	private String monthlyPriceKey = "pc";
	private String setupPriceKey = "sc";

	public DidOffer(JSONObject offer) {
		// Every value is read before any field is assigned, so a missing or mistyped key leaves
		// the whole offer at defaults: id 0, empty strings, zero prices.
		try {
			int id = offer.getInt(ID_KEY);
			String countryCode = offer.getString(COUNTRY_CODE_KEY);
			String countryName = offer.getString(COUNTRY_NAME_KEY);
			int setupDays = offer.getInt(setupDaysKey);
			
			int months = offer.getInt(monthsKey);
			double monthlyPrice = offer.getDouble(monthlyPriceKey);
			
			double setupPrice = offer.getDouble(setupPriceKey);
			
			this.id = id;
			this.countryCode = countryCode;
			this.countryName = countryName;
			this.setupDays = setupDays;
			this.months = months;
			this.monthlyPrice = monthlyPrice;
			this.setupPrice = setupPrice;
			
		} catch (Exception e) {
			Log2.warning("Error parsing DidOffer Json", e);
		}
	}
	
	
	@Override
	public final String toString() {
		return id+" "+countryCode+" "+countryName+" "+setupDays+" "
		+months+" "+monthlyPrice+" "+setupPrice+"\n";
	}

	
	/**
	 * Each offer's toString already ends in a newline and another is added, so offers are
	 * separated by a blank line; countries come in map order.
	 */
	public static String offersToString(TreeMap<String,DidOffer[]> offers) {
		String res = "";
		
		final Collection<DidOffer[]> values = offers.values();
		for (DidOffer[] didOffers : values) {
			for (int i = 0;i < didOffers.length;i++) {
				res += didOffers[i].toString()+"\n";
			}
		}
		return res;
	}
}
