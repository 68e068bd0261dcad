/*
 * Immutable value holding a SIP MESSAGE's content type, peer address, id and body; toString leaves
 * the body out.
 */
package com.jalvatra.sip;

import java.util.Date;

/** A SIP MESSAGE, received or to be sent. */
public class SipMessage {

	public final String contentType;
	public final SipUri uri;
	public final String messageId;
	public final String body;
	public final Date timestamp;

	public SipMessage(String contentType, SipUri uri, String messageId, String body) {
		this.contentType = contentType;
		this.uri = uri;
		this.messageId = messageId;
		this.body = body;
		// Stamped with the time this object is built, not a time carried in the message.
		this.timestamp = new Date();
	}

	@Override
	public String toString() {
		return "SipMessage " + uri + " " + contentType + " id=" + messageId;
	}
}
