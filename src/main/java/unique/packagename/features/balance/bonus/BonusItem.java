/*
 * Parses one bonus entry from JSON; throws JSONException when btp is missing or min is absent or
 * not numeric.
 */
package unique.packagename.features.balance.bonus;

import org.json.JSONException;
import org.json.JSONObject;

public final class BonusItem {
    public String type;
    public Double minimum;
    
    public BonusItem(JSONObject source) throws JSONException {
        type = source.getString("btp");
        minimum = source.getDouble("min");
    }
}
