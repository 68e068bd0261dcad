/*
 * Marker interface with no members, used as the value type PresenceHolder stores.
 */
package unique.packagename.presence.state;

public interface Presence {
}
