/*
 * Deletes a group on the server. GroupChatProvider.delGroup passes a payload holding only the
 * group id, buildParams sends it as the delGroup method, and onResult hands the unparsed reply to
 * onGroupDeleted.
 */
package unique.packagename.messages.groupchat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

public final class DelGroupRequest extends GroupChatRequest {

    final GroupChatProvider groupChatProvider;

    final JSONObject payload;

    public DelGroupRequest(GroupChatProvider groupChatProvider, JSONObject payload) {
        super(groupChatProvider, (byte) 0);
        this.groupChatProvider = groupChatProvider;
        this.payload = payload;
    }

    @Override
    final List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>(2);
        // gm names the server method; every request class in this package sends its own name here.
        params.add(new BasicNameValuePair("gm", "delGroup"));
        params.add(new BasicNameValuePair("pm", this.payload.toString()));
        new StringBuilder("GroupChatProvider values: ").append(params);
        Log2.debug();
        return params;
    }

    @Override
    final void onResult(String response) {
        Log2.debug();
        // Nothing here touches local storage; GroupChatManager.deleteGroup removes the stored rows
        // separately.
        this.groupChatProvider.listener.onGroupDeleted(response);
    }
}
