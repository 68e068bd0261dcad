/*
 * Named integer codes for group chat membership states, plus the lookup table from stored values.
 */
package unique.packagename.messages.groupchat;

/**
 * Group chat status codes. The table stores a status one lower than its code, so getStatusCodes()
 * is indexed by the stored value. A status of 0 in a GroupChatInfo means none given.
 */
public final class GroupChatDefaults {
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_PENDING = 2;
	public static final int LEFT = 3;
	public static final int STATUS_DELETED = 4;
	/**
	 * The aliases share values with the four base codes, so JOINED == STATUS_ACTIVE and a switch
	 * cannot list both.
	 */
	public static final int JOINED = STATUS_ACTIVE;
	public static final int INVITED = STATUS_PENDING;
	public static final int CLOSED = STATUS_DELETED;
	public static final int INITIAL_STATUS = STATUS_ACTIVE;
	public static final int DEFAULT_STATUS = STATUS_ACTIVE;
	public static final int DEFAULT_JSON_STATUS = 0;

	/**
	 * Order matters because the index is the stored value: stored 2 reads STATUS_CODES[2], which
	 * is LEFT (3).
	 */
	private static final int[] STATUS_CODES = {STATUS_ACTIVE, STATUS_PENDING, LEFT, STATUS_DELETED};

	public static int[] getStatusCodes() {
		return STATUS_CODES;
	}
}
