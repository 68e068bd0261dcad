/*
 * Holds the contacts loaded by the repository, with lookup maps by id, key and SIP address and a
 * flag telling whether loading finished.
 */
package unique.packagename.contacts;

import com.jalvatra.account.Account2;

import java.util.Map;

public final class ContactCache {
    public boolean loaded;
    public Account2[] contacts;
    public Map<Long, Account2> contactsById;
    public Map<String, Account2> contactsByKey;
    public Map<String, Account2> contactsBySip;
    public Map<String, String> keysBySip;

    protected ContactCache() {}
}
