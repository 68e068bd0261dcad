/*
 * Asks the server for the groups shared with one login and turns the reply into a CommonChatList.
 * GroupChatProvider.getCommonGroups builds the payload, and onResult parses the reply with Gson
 * and hands the result to onCommonGroups.
 */
package unique.packagename.messages.groupchat;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

public final class GetCommonGroupsRequest extends GroupChatRequest {
    final JSONObject payload;

    final GroupChatProvider groupChatProvider;

    public GetCommonGroupsRequest(GroupChatProvider groupChatProvider, JSONObject payload) {
        super(groupChatProvider, (byte) 0);
        this.groupChatProvider = groupChatProvider;
        this.payload = payload;
    }

    @Override
    final List<NameValuePair> buildParams() {
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("gm", "getCommonGroups"));
        params.add(new BasicNameValuePair("pm", this.payload.toString()));
        new StringBuilder("GroupChatProvider values: ").append(params);
        Log2.debug();
        return params;
    }

    @Override
    final void onResult(String response) {
        Log2.debug();
        try {
            // A fresh Gson is built for each reply. Malformed JSON raises JsonSyntaxException,
            // which is only printed, and onCommonGroups is then not called.
            this.groupChatProvider.listener.onCommonGroups(new GsonBuilder().create().fromJson(response, CommonChatList.class));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
