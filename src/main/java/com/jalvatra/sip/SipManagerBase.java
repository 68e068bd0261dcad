/*
 * Shared base for the account's messages manager: subclasses supply sending, listeners and SIP
 * INFO handling, while the base keeps the bound account and a typing handler. An incoming message
 * flows through processMessage, then dispatchMessage, then handleEvent as a SipEvent, and
 * subclasses may override any step.
 */
package com.jalvatra.sip;

import android.content.Context;

import com.jalvatra.messages.Message;

import unique.packagename.messages.TypingManager;
import unique.packagename.sip.SipMessageListener;

/**
 * Base of the messages manager: bound to the account while it runs; received messages go
 * through processMessage, dispatchMessage and handleEvent.
 */
public abstract class SipManagerBase {

	protected SipAccount account;
	private TypingManager messageHandler;

	protected final void setMessageHandler(TypingManager messageHandler) {
		this.messageHandler = messageHandler;
		// The handler is also added through the subclass's addListener, so it receives message
		// events like any other listener.
		addListener(messageHandler);
	}

	/** The typing-notification handler fed by SIP INFO. */
	public final TypingManager getMessageHandler() {
		return messageHandler;
	}

	public final void onAccountChanged(SipAccount account) {
		this.account = account;
	}

	public final void onAccountCleared() {
		// The account is dropped before reset() runs, so reset code already sees no account.
		account = null;
		reset();
	}

	public abstract void addListener(SipMessageListener listener);

	public abstract void removeListener(SipMessageListener listener);

	public abstract void onSipInfo(SipUri uri, String body);

	public abstract boolean sendInfo(String body, String contentType, SipUri to);

	public abstract boolean confirmRead(Message message);

	public abstract void release();

	/** True while the manager is bound to an account. */
	public boolean sendMessage(Context ctx, SipMessage message, String callId) {
		return account != null;
	}

	/**
	 * The base ignores callId and just dispatches.
	 */
	protected void processMessage(SipMessage message, String callId) {
		dispatchMessage(message);
	}

	protected void dispatchMessage(SipMessage message) {
		handleEvent(new SipEvent(message));
	}

	/** Hook for the events of received messages. */
	protected void handleEvent(SipEvent event) {
	}

	protected void reset() {
	}
}
