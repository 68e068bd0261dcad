/*
 * Holds one MessageInfo for each element of a JSON array reply and picks out the members who
 * received a message but have not read it.
 */
package unique.packagename.messages.groupchat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class GroupMessageInfoResponse {
    public final List<MessageInfo> messages = new ArrayList();

    public GroupMessageInfoResponse(JSONArray jsonArray) throws ParseException, JSONException {
        // Parsing stops at the first bad element, which throws out of the constructor, so no
        // partial object is returned.
        for (int i = 0; i < jsonArray.length(); i++) {
            this.messages.add(new MessageInfo(jsonArray.getJSONObject(i)));
        }
    }

    public final List<MessageInfo> getUnreadMessages() {
        List<MessageInfo> unread = new ArrayList<>();
        for (MessageInfo messageInfo : this.messages) {
            // Confirmed means a delivery date was parsed; an entry with only a read date is not
            // counted.
            if (messageInfo.isConfirmed() && !messageInfo.isRead()) {
                unread.add(messageInfo);
            }
        }
        return unread;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("GroupMessageInfoResponse{");
        sb.append(", list=").append(this.messages);
        sb.append('}');
        return sb.toString();
    }
}
