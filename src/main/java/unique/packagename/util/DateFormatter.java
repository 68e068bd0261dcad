/*
 * Pins the locale to US; as a SimpleDateFormat, an instance holds mutable state and must not be
 * shared across threads without locking.
 */
package unique.packagename.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A date format that reads and writes its pattern in US digits and names, whatever the device
 * language.
 */
public class DateFormatter extends SimpleDateFormat {

	public DateFormatter(String pattern) {
		super(pattern, Locale.US);
	}
}
