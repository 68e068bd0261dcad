/*
 * Wraps one private SharedPreferences file named at construction and reads string values by a
 * PreferenceItem's key, falling back to that item's default.
 */
package unique.packagename.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    public SharedPreferences prefs;
    public PreferenceStore(Context c, String t) {
        prefs = c.getSharedPreferences(t, Context.MODE_PRIVATE);
    }
    public final String getString(PreferenceItem p) {
        return prefs.getString(p.getKey(), p.getDefaultValue());
    }
}
