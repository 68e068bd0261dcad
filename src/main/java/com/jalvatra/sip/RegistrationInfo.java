/*
 * Maps a SIP status code to a two-valued state: 200 gives 1, anything else 0.
 */
package com.jalvatra.sip;

/** A registration change: state 1 registered, 0 not registered; code is the SIP code. */
public class RegistrationInfo {

	public final int state;
	public final int code;

	public RegistrationInfo(int code) {
		this.code = code;
		this.state = code == 200 ? 1 : 0;
	}
}
