/*
 * Stand-in for ksoap2-android's SoapFault: a fault reply of the SOAP server.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * Only the fault string is kept; ksoap2's faultcode and detail are absent.
 */
public class SoapFault extends IOException {

	public SoapFault(String faultString) {
		super(faultString);
	}
}
