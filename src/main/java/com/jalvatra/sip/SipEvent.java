/*
 * Wraps a SipMessage for SipManagerBase.handleEvent; dispatchMessage builds it.
 */
package com.jalvatra.sip;

/** An event of the messages manager: a received message. */
public class SipEvent {

	public final SipMessage message;

	public SipEvent(SipMessage message) {
		this.message = message;
	}
}
