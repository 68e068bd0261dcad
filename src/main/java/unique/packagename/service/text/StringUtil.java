package unique.packagename.service.text;

/**
 * Utilities for handling strings.
 */
public final class StringUtil {

	/**
	 * Returns true if the given string is null or contains only whitespace.
	 */
	public static boolean isNullOrBlank(String string) {
		// trim() strips characters up to U+0020, so a string of spaces, tabs or newlines counts as
		// blank.
		return string == null || string.trim().equals("");
	}

}
