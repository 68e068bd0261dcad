/*
 * Static helper; the cast throws ClassCastException unless the messages manager extends
 * SipManagerBase.
 */
package com.jalvatra.sip;

/** Hands a received MESSAGE to the messages manager of the account. */
public final class MessageDispatcher {

	private MessageDispatcher() {
	}

	public static void dispatch(SipAccount account, SipMessage message) {
		((SipManagerBase) account.getMessagesManager()).processMessage(message, null);
	}
}
