/*
 * Every alias equals VCARD (0) or GROUP_CHAT (1), so names with the same value compare equal.
 */
package unique.packagename.messages.outgoing;

/**
 * The two send routes: one-to-one over SIP (with vCards) and group chat over the web API.
 */
public final class MessageSendOptions {
	public static final int VCARD = 0;
	public static final int GROUP_CHAT = 1;
	public static final int CONTACT = VCARD;
	public static final int TYPE_SMS = VCARD;
	public static final int GROUP = GROUP_CHAT;
	public static final int TYPE_CHAT = GROUP_CHAT;
}
