/*
 * Doubles every tilde and undoes it, so "a~b" becomes "a~~b" and back.
 */
package unique.packagename.messages;

public final class TildeEscaper {
	public static String escape(String text) {
		return text.replaceAll("~", "~~");
	}
	
	public static String unescape(String text) {
		return text.replaceAll("~~", "~");
	}
}
