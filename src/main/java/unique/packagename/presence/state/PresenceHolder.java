/*
 * Abstract base holding one Presence that subclasses read through the protected field. setPresence
 * replaces it and clearPresence sets it to null.
 */
package unique.packagename.presence.state;

public abstract class PresenceHolder {
    protected Presence presence;

    public final void setPresence(final Presence presence) {
        this.presence = presence;
    }

    public final void clearPresence() {
        presence = null;
    }
}
