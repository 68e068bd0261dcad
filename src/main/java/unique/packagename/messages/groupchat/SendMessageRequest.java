/*
 * Posts a group message and reports the id the server assigns to it. The caller builds the
 * payload, and onResult reads the mid field from the JSON reply.
 */
package unique.packagename.messages.groupchat;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

public final class SendMessageRequest extends GroupChatRequest {
    final JSONObject payload;

    final GroupChatProvider groupChatProvider;

    public SendMessageRequest(GroupChatProvider groupChatProvider, JSONObject payload) {
        super(groupChatProvider, (byte) 0);
        this.groupChatProvider = groupChatProvider;
        this.payload = payload;
    }

    @Override
    final List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("gm", "sendMessage"));
        params.add(new BasicNameValuePair("pm", this.payload.toString()));
        new StringBuilder("GroupChatProvider values: ").append(params);
        Log2.debug();
        return params;
    }

    @Override
    final void onResult(String response) {
        Log2.debug();
        try {
            // mid is read as text whatever its JSON type, so {"mid":123} gives "123".
            this.groupChatProvider.listener.onMessageSent(new JSONObject(response).get("mid").toString());
        } catch (Exception e) {
            // Any failure, such as a non-JSON reply or a missing mid, falls back to reading the
            // reply as a number: "5" gives onIntResult(5), and other text gives onIntResult(-1).
            int responseCode = GroupChatProvider.parseId(response);
            this.groupChatProvider.listener.onIntResult(responseCode);
            Log2.verbose("GroupChatProvider sendGroupMessage Json error: ", e);
        }
    }
}
