/*
 * Single-callback listener that PresenceProvider and PresenceService accept for presence changes.
 */
package com.jalvatra.sip;

/** Told when the presence of buddies changed. */
public interface SipListener2 {

	void onPresenceChanged();
}
