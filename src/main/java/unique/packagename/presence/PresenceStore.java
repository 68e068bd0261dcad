/*
 * Keyed lookup and bulk save of presence entries. PresenceStorage implements it over shared
 * preferences and returns null from get for unknown ids.
 */
package unique.packagename.presence;

import java.util.Map;

import unique.packagename.sip.PresenceInfo;

public interface PresenceStore {

    PresenceInfo get(String id);

    void putAll(Map<String, ? extends PresenceInfo> entries);

}
