/*
 * Contract for the presence layer over a running SIP manager; because it extends SipListener, it
 * can join the account's listeners to follow registration. Callers start and stop it, refresh the
 * own state or the buddies' state, watch one address through a broadcast receiver, and publish a
 * status or a text.
 */
package com.jalvatra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;

import unique.packagename.sip.PresenceInfo;

/** Presence of the own account and of buddies, kept while the SIP manager runs. */
public interface PresenceService extends SipListener {

	void start();

	void stop();

	void pause();

	void resume();

	void release();

	void refresh();

	void refreshBuddies();

	void startListening();

	void stopListening();

	void addListener(SipListener2 listener);

	void removeListener(SipListener2 listener);

	PresenceInfo getPresence(SipUri uri);

	void registerPresenceChangedReceiver(Context context, SipUri target, BroadcastReceiver receiver);

	void unregisterPresenceChangedReceiver(Context context, SipUri target, BroadcastReceiver receiver);

	void publishPresence(boolean publishTextStatus);

	void publishPresenceText(String number, String presenceText);
}
