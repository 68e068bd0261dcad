/*
 * Static helper that pulls an activation code out of SMS text with a regular expression.
 */
package unique.packagename.activation;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the four-digit activation code out of an activation SMS.
 */
public final class ActivationCodes {

	public final Activity activity;

	public ActivationCodes(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @return the first four-digit number in the message body, or null if there is none
	 */
	public static String parseActivationCode(String body) {
		// The lookarounds reject four digits inside a longer run: "12345 or 6789" skips 12345 and
		// returns "6789".
		Matcher matcher = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)").matcher(body);
		return matcher.find() ? matcher.group() : null;
	}
}
