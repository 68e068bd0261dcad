/*
 * Marks a group message as read on the server. The caller supplies the payload and the
 * GroupChatMessage itself; the task keeps the message and hands it back with the reply through
 * onMessageRead, so the callback knows which message the reply concerns.
 */
package unique.packagename.messages.groupchat;

import com.jalvatra.messages.GroupChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

public final class ReadMessageRequest extends GroupChatRequest {
    final JSONObject payload;

    final GroupChatProvider groupChatProvider;

    /**
     * Not sent to the server; only the payload is sent, under pm.
     */
    final GroupChatMessage message;

    public ReadMessageRequest(GroupChatProvider groupChatProvider, JSONObject payload, GroupChatMessage groupChatMessage) {
        super(groupChatProvider, (byte) 0);
        this.groupChatProvider = groupChatProvider;
        this.payload = payload;
        this.message = groupChatMessage;
    }

    @Override
    final List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("gm", "readMessage"));
        params.add(new BasicNameValuePair("pm", this.payload.toString()));
        new StringBuilder("GroupChatProvider values: ").append(params);
        Log2.debug();
        return params;
    }

    @Override
    final void onResult(String response) {
        Log2.debug();
        this.groupChatProvider.listener.onMessageRead(response, this.message);
    }
}
