/*
 * Wraps one SimpleDateFormat fixed to UTC; the pattern writes a literal Z, so the zone must stay
 * UTC for that suffix to hold.
 */
package com.jalvatra.sip;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** xsd:dateTime in UTC, e.g. 2014-05-02T13:45:10Z (CPIM DateTime). */
public class XsdDateFormatter {

	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

	public XsdDateFormatter() {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
