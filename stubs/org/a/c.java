/*
 * Stand-in for ksoap2-android's SoapFault (org.a.c): a fault reply of the SOAP server.
 */
package org.a;

import java.io.IOException;

public class c extends IOException {

	public c(String faultString) {
		super(faultString);
	}
}
