/*
 * Listener kept by MwiHandler for subscription state and voicemail count changes.
 */
package com.jalvatra.sip;

/** Told about the message-waiting subscription and changed voicemail counts. */
public interface VoicemailStateListener {

	void onSubscribed();

	void onUnsubscribed();

	void onVoicemailChanged();
}
