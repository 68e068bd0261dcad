/*
 * Checked exception for SIP failures, built from a message or a cause.
 */
package com.jalvatra.sip;

/** A SIP request or call action that failed. */
public class SipException extends Exception {

	public SipException(String message) {
		super(message);
	}

	public SipException(Throwable cause) {
		super(cause);
	}
}
