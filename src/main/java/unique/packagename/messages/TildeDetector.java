package unique.packagename.messages;

import java.util.regex.Pattern;

/**
 * Detects when a tilde is present in a string, unless it's duplicated (presumably escaped)
 */
public final class TildeDetector {
	/**
	 * Matches a single tilde not touching another tilde: "a~b" matches, "a~~b" does not. A null
	 * text throws.
	 */
	private static final Pattern TILDE_PATTERN = Pattern.compile("(?<!~)~(?!~)");

	public static boolean containsTilde(String text) {
		return TILDE_PATTERN.matcher(text).find();
	}
}
