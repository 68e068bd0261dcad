/*
 * Integer codes for message kinds, with aliases folding several kinds onto the same sent type.
 */
package unique.packagename.messages.model;

/**
 * Kinds of outgoing MessageData. Location and plain replies go out as text, a contact as a vCard
 * and a document as a generic attachment.
 */
public final class MessageType {
	public static final int TEXT = 0;
	public static final int MESSAGE = 1;
	public static final int IMAGE = 2;
	public static final int VIDEO = 3;
	public static final int AUDIO = 4;
	public static final int ATTACHMENT = 5;
	public static final int VCARD = 6;
	/**
	 * Aliases are equal ints, so a comparison cannot tell LOCATION from TEXT, and a switch may
	 * name only one of them.
	 */
	public static final int LOCATION = TEXT;
	public static final int PLAIN = TEXT;
	public static final int CONTACT = VCARD;
	public static final int DOCUMENT = ATTACHMENT;
}
