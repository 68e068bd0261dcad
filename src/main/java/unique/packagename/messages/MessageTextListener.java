/*
 * Receives two text values through separate callbacks, one for a subject.
 */
package unique.packagename.messages;

public interface MessageTextListener {
	void onFirstText(String subject);

	void onSecondText(String text);
}
