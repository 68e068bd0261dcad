/*
 * One phone number entry parsed from JSON, for the number list and purchase replies.
 */
package unique.packagename.features.did;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

public final class DidNumber {
	public String phoneNumber = "";
	public String countryCode = "";
	public String timestamp = "";
	public String description = "";
	
	
	public DidNumber(JSONObject object) {
		// Fields are set in order, so a missing key keeps those before it and leaves the rest as
		// "".
		try {
			this.countryCode = object.getString(DidOffer.COUNTRY_NAME_KEY);
			this.phoneNumber = object.getString("pn");
			this.timestamp = object.getString("ts");
			this.description = object.getString("ds");
			
		} catch (JSONException e) {
			Log2.warning("Error parsing number from json ", e);
		}
	}

}
