/*
 * Creates a group through the group chat service and reports the new group's id.
 * GroupChatProvider.createGroup supplies the payload, and onResult reads the id from the JSON
 * reply.
 */
package unique.packagename.messages.groupchat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

final class AddGroupRequest extends GroupChatRequest {
    final JSONObject payload;

    final GroupChatProvider groupChatProvider;

    AddGroupRequest(GroupChatProvider groupChatProvider, JSONObject payload) {
        super(groupChatProvider, (byte) 0);
        this.groupChatProvider = groupChatProvider;
        this.payload = payload;
    }

    @Override
    final List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("gm", "addGroup"));
        params.add(new BasicNameValuePair("pm", this.payload.toString()));
        new StringBuilder("GroupChatProvider values: ").append(params);
        Log2.debug();
        return params;
    }

    @Override
    final void onResult(String response) {
        Log2.debug();
        try {
            // A reply of {"id":42} yields onGroupCreated(42). An id outside int range, a missing
            // id or a non-JSON reply throws here; the error is only logged and no callback fires.
            this.groupChatProvider.listener.onGroupCreated((long) Integer.parseInt(new JSONObject(response).get("id").toString()));
        } catch (Exception e) {
            Log2.verbose("GroupChatProvider createGroup Json error: ", e);
        }
    }
}
