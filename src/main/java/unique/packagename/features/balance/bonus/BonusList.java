/*
 * Holds the bonus entries from the most recently loaded JSON array.
 */
package unique.packagename.features.balance.bonus;

import java.util.concurrent.CopyOnWriteArrayList;

import com.jalvatra.log.Log2;
import org.json.JSONArray;
import org.json.JSONException;

public final class BonusList {
    public CopyOnWriteArrayList<BonusItem> items = new CopyOnWriteArrayList<BonusItem>();
    
    public final void load(JSONArray source) {
        // Clears first, so each load replaces the old entries. An entry that fails to parse is
        // logged and skipped, and an empty array leaves the list empty.
        items.clear();
      
        for (int i = 0; i < source.length(); ++i) {
            try {
                BonusItem item = new BonusItem(source.getJSONObject(i));
                items.add(item);
            }
            catch (JSONException e) {
                Log2.warning("BonusList error parsing item", e);
            }
        }
    }
}
