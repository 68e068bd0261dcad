/*
 * Fetches each member's delivery state for a group message, with a payload the caller supplies.
 * onResult expects a JSON array and wraps it in a GroupMessageInfoResponse for onMessageInfo.
 */
package unique.packagename.messages.groupchat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

public final class GetMessageInfoRequest extends GroupChatRequest {
    final JSONObject payload;

    final GroupChatProvider groupChatProvider;

    public GetMessageInfoRequest(GroupChatProvider groupChatProvider, JSONObject payload) {
        super(groupChatProvider, (byte) 0);
        this.groupChatProvider = groupChatProvider;
        this.payload = payload;
    }

    @Override
    final List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("gm", "getMessageInfo"));
        params.add(new BasicNameValuePair("pm", this.payload.toString()));
        new StringBuilder("GroupChatProvider values: ").append(params);
        Log2.debug();
        return params;
    }

    @Override
    final void onResult(String response) {
        Log2.debug();
        try {
            // A reply that is not an array, or an entry whose date fails to parse, ends in a
            // printed stack trace and no callback, so onMessageInfo never receives a partial list.
            this.groupChatProvider.listener.onMessageInfo(new GroupMessageInfoResponse(new JSONArray(response)));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
