/*
 * Classifies chat message bodies by an embedded marker and cuts off the marker's bracketed header.
 */
package unique.packagename.sip;

public enum ChatMessageType {
    GROUPCHAT_MSG("~[GC"),
    NORMAL_MSG("~[ID:"),
    CONFIRMATION_MSG("~[CONF:"),
    READ_MSG("~[READ:"),
    UNKNOWN_TYPE;

    private String typeMark;

    public boolean isTypeOf(String message) {
        return message.indexOf(this.typeMark) != -1;
    }

    public static ChatMessageType getTypeOfMessage(com.jalvatra.sip.SipMessage message) {
        String text = message.body;
        // Constants are tried in declaration order, so a body with both "~[GC" and "~[ID:" is
        // GROUPCHAT_MSG; UNKNOWN_TYPE's empty marker matches any text, so it is the fallback.
        for(ChatMessageType cmt : ChatMessageType.values()) {
            if(cmt.isTypeOf(text)) {
                return cmt;
            }
        }

        return ChatMessageType.UNKNOWN_TYPE;
    }

    public String ofuscate(String message) {
        int s = message.indexOf(this.typeMark);
        String returned = "";

        if(s != -1) {
            // Keeps the text after the first ']' past the marker: "~[ID:7]hi" gives "hi".
            s = message.indexOf("]", s);
            try {
                returned = message.substring(s + 1);
            } catch(Exception e) {
            }
        }

        return returned;
    }

    private ChatMessageType(String typeMark) {
        this.typeMark = typeMark;
    }

    private ChatMessageType() {
        this("");
    }
}
