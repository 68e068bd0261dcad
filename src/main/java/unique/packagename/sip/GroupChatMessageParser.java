/*
 * Parses a group chat header such as "[GC M:'MG' GID:12 MID:34 MB:['a','b']]hello" into type
 * MESSAGE, groupId 12, messageId "34", members {"a","b"} and text "hello". The header may sit
 * anywhere in the string, and the text may span lines.
 */
package unique.packagename.sip;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jalvatra.log.Log2;

import unique.packagename.util.StringUtils2;

public final class GroupChatMessageParser {
    private final static Pattern messagePattern = Pattern.compile("\\[GC M:\\'(\\w*)\\' GID:(\\d+) MID:(\\d+)(?: MB:\\[?([^\\]]*)\\]?)?](.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public GroupMessageType type;
    public long     groupId;
    String          messageId;
    public String[] members;
    String          text;

    public GroupChatMessageParser(String messageText) {
        Matcher matcher = messagePattern.matcher(messageText);
        // Without a match every field keeps its default: null type, members and text, and groupId
        // 0.
        if(matcher.find()) {
            type = GroupMessageType.fromString(matcher.group(1));
            groupId = Long.parseLong(matcher.group(2).trim());
            messageId = matcher.group(3);
            String memberString = matcher.group(4);
            members = !StringUtils2.isBlank(memberString) ? memberString.replaceAll("'", "").split(",") : null;
            text = matcher.group(5);
        }
        else {
            Log2.debug();
        }
    }
}
