package unique.packagename.messages;

/**
 * Object represents service specifications for messages type: sip
 * 
 */
public final class MessagesServiceSpec extends MessageRepository {
	/**
	 * Table, message type 0 and the "sip" prefix together pick out plain SIP messages for the
	 * shared ServiceSpec logic.
	 */
	@Override
	protected final String getTableName() {
		return "messages";
	}

	@Override
	protected final int getMessageType() {
		return 0;
	}

	@Override
	protected final String getProtocolPrefix() {
		return "sip";
	}
}
