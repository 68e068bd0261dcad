/*
 * Implements the shared part of SipAccount: a listener set and a registration status code that
 * subclasses update through onRegistrationState. register() marks the account as registering and
 * announces it to listeners. A state report from the service clears that mark and sends each
 * listener one change callback plus one specific callback. ensureRunning checks both the
 * registering mark and the status, so no second registration starts while one is pending or
 * already done.
 */
package com.jalvatra.sip;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the SIP manager: keeps the listeners and the registration state, and reports each
 * state the service sends to the listeners.
 */
public abstract class AbstractSipManager implements SipAccount {

	/**
	 * A copy-on-write set: duplicates are ignored, and a listener may remove itself during a
	 * callback without breaking the loop.
	 */
	protected final CopyOnWriteArraySet<SipListener> listeners = new CopyOnWriteArraySet<SipListener>();
	private int registrationState;
	private boolean registering;

	@Override
	public void addListener(SipListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(SipListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean isRegistered() {
		return registrationState == 200;
	}

	@Override
	public boolean isRegistering() {
		return registering;
	}

	@Override
	public int getRegistrationStatus() {
		return registrationState;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			for (SipListener listener : listeners) {
				listener.onStarted();
			}
		}
	}

	/** Once the service is bound: registers the account unless it is registered or registering. */
	@Override
	public void ensureRunning() {
		if (!registering && !isRegistered()) {
			try {
				register();
			} catch (SipException e) {
				// A failed register() must not leave the flag set, or every later ensureRunning
				// call would skip registering until a state report arrives.
				registering = false;
			}
		}
	}

	/**
	 * A state from the service: 200 registered, 0 unregistered, -1 error, any other code a
	 * refused registration.
	 */
	protected final void onRegistrationState(int state, String text) {
		// The old status is read before it is overwritten so listeners get both values; for
		// example, 200 arriving after 0 reaches them as (200, 0).
		int previous = registrationState;
		registrationState = state;
		registering = false;
		for (SipListener listener : listeners) {
			listener.onRegistrationStateChanged(state, previous);
			if (state == 200) {
				listener.onRegistered();
			} else if (state == 0) {
				listener.onUnregistered();
			} else if (state == -1) {
				listener.onError();
			} else {
				listener.onRegistrationFailed();
			}
		}
	}

	/** Called by register() of the manager before it asks the service. */
	@Override
	public void register() throws SipException {
		registering = true;
		for (SipListener listener : listeners) {
			listener.onRegistering();
		}
	}

	@Override
	public void unregister() throws SipException {
	}

	@Override
	public void unregisterAll() throws SipException {
	}

	@Override
	public void shutdown() {
		for (SipListener listener : listeners) {
			listener.onReleased();
		}
	}

	/** The service is bound. */
	protected void onServiceConnected() {
		for (SipListener listener : listeners) {
			listener.onConnected();
		}
	}

	/** The service connection is lost. */
	protected void onServiceDisconnected() {
		for (SipListener listener : listeners) {
			listener.onDisconnected();
		}
	}
}
