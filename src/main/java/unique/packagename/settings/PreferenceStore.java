package unique.packagename.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over SharedPreferences.
 */
public final class PreferenceStore {
    public SharedPreferences prefs;
    public PreferenceStore(Context c, String t) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = c.getSharedPreferences(t, 0);
    }
    /**
     * Returns the item's own default when the key is absent.
     */
    public final String getString(PreferenceItem p) {
        return prefs.getString(p.getKey(), p.getDefaultValue());
    }
}
