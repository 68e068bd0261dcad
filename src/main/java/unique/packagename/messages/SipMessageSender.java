/*
 * Calls onFirstText when the text is present and onSecondText when it is null, passing the value
 * on.
 */
package unique.packagename.messages;

/**
 * Hands a text to be sent back to its listener: a text goes to onFirstText, a missing one to
 * onSecondText.
 */
final class SipMessageSender {
	static void dispatch(String text, MessageTextListener listener) {
		if (text != null) {
			listener.onFirstText(text);
		} else {
			listener.onSecondText(text);
		}
	}
}
