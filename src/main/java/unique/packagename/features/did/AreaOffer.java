/*
 * Holds one area entry parsed from a four-key JSON object; NumberPurchaser sends these same keys
 * back when buying, and toString yields the name for display.
 */
package unique.packagename.features.did;

import org.json.JSONObject;

import com.jalvatra.log.Log2;

public final class AreaOffer {
	public static String NAME_KEY = "an";
	public static String CODE_KEY = "ac";
	public static String FIRST_KEY = "la";
	public static String SECOND_KEY = "vg";
	
	public String name = "";
	public int code = -999;
	public int firstValue = -999;
	public int secondValue = -999;
	
	/**
	 * All four values are read before any field is set, so if one key is missing or mistyped every
	 * field keeps its default ("" or -999).
	 */
	public AreaOffer(JSONObject object) {
		try {
			String name = object.getString(NAME_KEY);
			int code = object.getInt(CODE_KEY);
			int first = object.getInt(FIRST_KEY);
			int second = object.getInt(SECOND_KEY);
			this.name = name;
			this.code = code;
			this.firstValue = first;
			this.secondValue = second;
			
		} catch (Exception e) {
			Log2.warning("Error parsing areaOffer json: "+object, e);
		}
	}
	
	
	@Override
	public final String toString() {
		return name;
	}
}
