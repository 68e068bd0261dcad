/*
 * Compares a normalized phone number with a stored lookup key and returns a not-found marker
 * string. Both methods synchronize on the instance, so resolveSip and reset never run at the same
 * time.
 */
package unique.packagename.features.search;

import com.jalvatra.log.Log2;

import unique.packagename.sip.SipContactsSync;

public final class SipResolver {
    private String notFoundValue = "sip_not_found";

    private String lookupKey;

    private boolean ready = true;

    public final synchronized String resolveSip(String pn) {
        if (SipContactsSync.normalizeNumber(pn).equals(lookupKey)) {
            return notFoundValue;
        }
        return "sip_not_found";
    }

    public final synchronized void reset() {
        Log2.debug();
        ready = true;
    }
}
