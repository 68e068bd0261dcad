/*
 * Every callback has an empty default, so observers override only what they need. For each
 * registration state, AbstractSipManager calls onRegistrationStateChanged first and then exactly
 * one of onRegistered, onUnregistered, onError or onRegistrationFailed.
 */
package com.jalvatra.sip;

/**
 * Events of the SIP manager: service start/stop, service connection, registration and calls.
 * Registration states are SIP codes: 200 registered, 0 unregistered, -1 error, others refused.
 */
public interface SipListener {

	default void onStarted() {
	}

	default void onStopped() {
	}

	default void onReleased() {
	}

	default void onConnected() {
	}

	default void onDisconnected() {
	}

	/** The stack reported a change of its accounts. */
	default void onEvent() {
	}

	default void onRegistering() {
	}

	default void onRegistered() {
	}

	default void onUnregistered() {
	}

	default void onRegistrationFailed() {
	}

	default void onError() {
	}

	default void onRegistrationStateChanged(int state, int previousState) {
	}

	default void onCallStart() {
	}

	default void onCallEnd(int code, int errorCode) {
	}

	default void onCallsChanged() {
	}
}
