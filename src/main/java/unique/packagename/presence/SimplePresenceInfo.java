/*
 * Concrete presence value holding a status and a text. The no-argument form gives status 3 with no
 * text, the value PresenceManager returns for unknown or blocked buddies.
 */
package unique.packagename.presence;

import unique.packagename.sip.PresenceInfo;

public final class SimplePresenceInfo extends PresenceInfo {

    public SimplePresenceInfo() {
        this.presenceStatus = 3;
    }

    public SimplePresenceInfo(int status, String text) {
        this.presenceStatus = status;
        this.presenceText = text;
    }
}
