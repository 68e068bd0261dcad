/*
 * Immutable holder whose fields are set once in a package-private constructor, so entries are
 * created only inside this package; messageId stays package-private too.
 */
package unique.packagename.messages;

/**
 * One address typing in a conversation; groupId is "-1" for one-to-one chats.
 */
public final class TypingEntry {
	public final String address;
	public final String groupId;
	final int messageId;

	TypingEntry(String address, String groupId, int messageId) {
		this.address = address;
		this.groupId = groupId;
		this.messageId = messageId;
	}
}
