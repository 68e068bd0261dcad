/*
 * Maps the codes carried in group chat headers to message kinds; fromString compares
 * case-insensitively with each constant's text, so "mg" gives MESSAGE, and it returns null for
 * null or unknown input.
 */
package unique.packagename.sip;

public enum GroupMessageType {
    MESSAGE("MG"),
    NOTIFICATION_NEW_GROUP("NG"),
    NOTIFICATION_LEAVE_GROUP("LG"),
    NOTIFICATION_DELETE_MEMBER("DM"),
    NOTIFICATION_SUBJECT_CHANGE("EG"),
    NOTIFICATION_NEW_MEMEBER("NM"),
    NOTIFICATION_DELETE_GROUP("DG"),
    NOTIFICATION_JOIN_GROUP("JG"),
    NOTIFICATION_CONFIRM_MESSAGE("CM"),
    NOTIFICATION_READ_MESSAGE("RM"),
    /**
     * DATE and EMPTY_FAKE also carry texts, so fromString can return them too.
     */
    DATE("DATE"),
    EMPTY_FAKE("empty_fake");


    private String text;

    GroupMessageType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public static GroupMessageType fromString(String text) {
        if (text != null) {
            for (GroupMessageType b : GroupMessageType.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }

        return null;
    }
}
