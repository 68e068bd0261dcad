/*
 * Contract for a SIP presence backend tied to the screen lifecycle (start, stop, pause, resume):
 * it subscribes buddies with broadcast receivers, publishes the own status, answers PresenceInfo
 * per buddy and takes raw NOTIFY bodies through onNotify.
 */
package com.jalvatra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;

import unique.packagename.sip.PresenceInfo;

/** Presence over SIP (RLMI list subscription and PUBLISH). */
public interface PresenceProvider {

	void onStart();

	void onStop();

	void onPause();

	void onResume();

	void release();

	void refresh();

	void registerPresenceReceiver();

	void addListener(SipListener2 listener);

	void removeListener(SipListener2 listener);

	PresenceInfo getPresence(SipUri buddyUri);

	void subscribeBuddy(Context context, SipUri buddy, BroadcastReceiver handler);

	void unsubscribeBuddy(Context context, SipUri buddy, BroadcastReceiver handler);

	void publishPresence(boolean enabled);

	void onNotify(String body, String type);
}
