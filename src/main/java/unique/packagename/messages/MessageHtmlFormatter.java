/*
 * Converts plain message text into HTML in stages: URLs become links, the text between them is
 * searched for e-mail addresses, the text left over is searched for emoticons that become img
 * tags, and whatever remains is escaped with newlines turned into br tags. Each stage works only
 * on the text between the previous stage's matches, so each piece of input is linked, imaged or
 * escaped exactly once.
 */
package unique.packagename.messages;

import com.jalvatra.log.Log2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public final class MessageHtmlFormatter {
	public static final Pattern URL_PATTERN = Pattern
			.compile("((?:(?:ftp|http|https):\\/\\/|)(?<![@\\.])(?:\\b(?:(?:(?:[\\w\\-]+)\\.)+[a-zA-Z]{2,3})\\b)(?![@])(?::[0-9]{1,5})?(?:(?:(?:\\/\\w+)(?=\\/))+)?(?:\\/?(?:[\\w#!:,\\.\\?@\\+=&%!\\-\\/\\(\\)]+)?)?)");

	public static String format(String input) {
		StringBuilder html = new StringBuilder();
		Matcher matcher = URL_PATTERN.matcher(input);
		String url;
		int last = 0;
		while (matcher.find()) {
			html.append(linkifyEmails(input.substring(last, matcher.start())));
			url = matcher.group(1);
			if (!url.contains("://")) {
				url = "http://" + url;
			}
			String replacement = String.format("<a href=\"%s\">%s</a>",
					escapeText(url), escapeText(matcher.group(1)));
			html.append(replacement);
			last = matcher.end();
		}
		html.append(linkifyEmails(input.substring(last)));
		return html.toString();
	}

	/**
	 * Finds a url in a message. Note that the URL is not formatted but
	 * returned as is. This might return a url without a scheme if none was
	 * provided in the transport.
	 * 
	 * @param input
	 *            input that potentially contains a URL
	 * @return the URL found or null if none was found
	 */
	public static String findUrl(String input) {
		String url = null;
		Matcher matcher = URL_PATTERN.matcher(input);
		if (matcher.find()) {
			url = matcher.group(1);
		}
		return url;
	}

	private static String linkifyEmails(String input) {
		StringBuilder linkified = new StringBuilder();
		Matcher emailMatcher = Pattern.compile(
				"([\\w\\-\\.]+@(?:[\\w\\-\\.]+\\.[a-zA-Z]{2,3}))").matcher(
				input);
		int last = 0;
		while (emailMatcher.find()) {
			linkified.append(linkifyEmoticons(input.substring(last, emailMatcher.start())));
			String email = escapeText(emailMatcher.group(1));
			String replacement = String.format("<a href=\"mailto:%s\">%s</a>",
					email, email);
			linkified.append(replacement);
			last = emailMatcher.end();
		}
		linkified.append(linkifyEmoticons(input.substring(last)));
		return linkified.toString();
	}

	private static String newlinesToBreaks(String input) {
		StringBuffer linkified = new StringBuffer();
		Matcher newlineMatcher = Pattern.compile("\n").matcher(input);
		while (newlineMatcher.find()) {
			String replacement = "<br>";
			newlineMatcher.appendReplacement(linkified, replacement);
		}
		newlineMatcher.appendTail(linkified);
		return linkified.toString();
	}

	private static String linkifyEmoticons(String input) {
		StringBuilder linkified = new StringBuilder();
		Matcher emotMatcher = Emoticons.emoticonPattern.matcher(input);
		int last = 0;
		while (emotMatcher.find()) {
			// Escaping runs before newline conversion so the inserted br tags are not escaped
			// themselves.
			linkified.append(newlinesToBreaks(escapeText(input.substring(last, emotMatcher.start()))));
			String emot = emotMatcher.group(1);
			// The src is the emoticon text itself, which EmoticonImageGetter later maps back to a
			// drawable through Emoticons.getIconResource.
			String replacement = String.format("<img src=\"%s\"/>",
					encodeImageSource(emot));
			linkified.append(replacement);
			last = emotMatcher.end();
		}
		linkified.append(newlinesToBreaks(escapeText(input.substring(last))));
		return linkified.toString();
	}

	/**
	 * Escapes the four characters that matter in element text and double-quoted attributes; other
	 * characters pass through unchanged.
	 */
	private static String escapeText(String input) {
		return StringUtils.replaceEach(input, new String[] { "&", "\"", "<",
				">" }, new String[] { "&amp;", "&quot;", "&lt;", "&gt;" });
	}

	/**
	 * Also encodes "$" as "&#36;". On failure the result is "", which gives an img with an empty
	 * src.
	 */
	private static String encodeImageSource(String input) {
		String result = "";
		try {
			result = StringUtils.replaceEach(input, new String[] { "&", "\"",
					"<", ">", "$" }, new String[] { "&amp;", "&quot;", "&lt;",
					"&gt;", "&#36;" });
		} catch (Throwable t) {
			new StringBuilder("MessageHtmlFormatter error encoding img tag: ").append(t);
			Log2.warning();
		}
		return result;
	}
}
