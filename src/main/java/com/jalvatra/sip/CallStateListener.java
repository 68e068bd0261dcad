/*
 * Callbacks for call progress; CallMonitor fires onAnswered and onFailed.
 */
package com.jalvatra.sip;

/** Told when a call is answered, held or fails. */
public interface CallStateListener {

	void onAnswered();

	void onHeld();

	void onFailed();
}
