/*
 * Removes the current user from a group. GroupChatProvider.leaveGroup builds the {id, dn} payload,
 * this task sends it as leaveGroup, and onResult passes the unparsed reply to onMemberLeft.
 */
package unique.packagename.messages.groupchat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

final class LeaveGroupRequest extends GroupChatRequest {
    final JSONObject payload;

    final GroupChatProvider groupChatProvider;

    LeaveGroupRequest(GroupChatProvider groupChatProvider, JSONObject payload) {
        super(groupChatProvider, (byte) 0);
        this.groupChatProvider = groupChatProvider;
        this.payload = payload;
    }

    @Override
    final List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("gm", "leaveGroup"));
        params.add(new BasicNameValuePair("pm", this.payload.toString()));
        new StringBuilder("GroupChatProvider values: ").append(params);
        Log2.debug();
        return params;
    }

    @Override
    final void onResult(String response) {
        Log2.debug();
        // Unlike joining, the reply text is passed on, and its meaning is left to the callback.
        this.groupChatProvider.listener.onMemberLeft(response);
    }
}
