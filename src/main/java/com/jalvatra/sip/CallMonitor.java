/*
 * Turns call state reports into answered and failed callbacks; the CopyOnWriteArrayList lets
 * listeners add or remove themselves while being notified.
 */
package com.jalvatra.sip;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners when a call is answered (CONFIRMED) or fails (DISCONNECTED with an error status). */
public final class CallMonitor {
	private final List<CallStateListener> listeners = new CopyOnWriteArrayList<CallStateListener>();

	public void addListener(CallStateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(CallStateListener listener) {
		listeners.remove(listener);
	}

	public void onCallState(int callState, int statusCode) {
		for (CallStateListener listener : listeners) {
			if (callState == 5) {
				listener.onAnswered();
			} else if (callState == 6 && statusCode >= 300) {
				listener.onFailed();
			}
		}
	}
}
