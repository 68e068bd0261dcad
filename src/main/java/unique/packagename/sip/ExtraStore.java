/*
 * Keeps string key/value pairs for one SipContactsSync owner in a HashMap; putValue overwrites an
 * earlier value for the same key, and getValue gives null for an absent key.
 */
package unique.packagename.sip;

import java.util.HashMap;
import java.util.Map;

public final class ExtraStore {
    final SipContactsSync owner;
    public Map<String, String> values;

    private ExtraStore(SipContactsSync sipContactsSync) {
        owner = sipContactsSync;
        values = new HashMap<>();
    }

    ExtraStore(SipContactsSync sipContactsSync, byte b) {
        this(sipContactsSync);
    }

    public final void putValue(String str, String str2) {
        values.put(str, str2);
    }

    public final String getValue(String str) {
        return values.get(str);
    }
}
