/*
 * Loads one group's details from the server. GroupChatProvider.getGroup sends the id in the
 * payload and also keeps it in groupId, because onResult needs it with the reply to build the
 * GroupChatInfo passed to onGroupLoaded.
 */
package unique.packagename.messages.groupchat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

final class GetGroupRequest extends GroupChatRequest {
    final GroupChatProvider groupChatProvider;
    final JSONObject payload;
    final long groupId;

    GetGroupRequest(GroupChatProvider groupChatProvider, JSONObject payload, long groupId) {
        super(groupChatProvider, (byte) 0);
        this.groupChatProvider = groupChatProvider;
        this.payload = payload;
        this.groupId = groupId;
    }

    @Override
    final List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("gm", "getGroup"));
        params.add(new BasicNameValuePair("pm", this.payload.toString()));
        new StringBuilder("GroupChatProvider values: ").append(params);
        Log2.debug();
        return params;
    }

    @Override
    final void onResult(String response) {
        Log2.debug();
        try {
            this.groupChatProvider.listener.onGroupLoaded(new GroupChatInfo(new JSONObject(response), this.groupId));
        } catch (JSONException e) {
            // When the reply cannot be parsed as JSON, it is read as a plain number instead: "7"
            // reaches onIntResult(7), and any non-numeric text reaches onIntResult(-1).
            int responseCode = GroupChatProvider.parseId(response);
            this.groupChatProvider.listener.onIntResult(responseCode);
            Log2.verbose("GroupChatProvider getGroup Json error: ", e);
        }
    }
}
