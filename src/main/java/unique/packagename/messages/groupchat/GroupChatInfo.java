/*
 * Describes one group chat, built either from stored values or from the server's JSON object with
 * keys gs, go, ts and gm.
 */
package unique.packagename.messages.groupchat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupChatInfo
{
    public String subject;
    public String owner;
    public String timestamp;
    public List<GroupChatMember> members;
    public int status;
    public long chatId;

    public GroupChatInfo(String subject, String owner, String date, List<GroupChatMember> members, int status, long chatId)
    {
        this.subject = subject;
        this.owner = owner;
        this.timestamp = date;
        this.members = members;
        this.status = status;
        this.chatId = chatId;
    }

    /**
     * A JSONException stops parsing where it occurs and is only printed, so members stays a
     * non-null list and later fields keep their defaults; for example, a missing go leaves owner,
     * timestamp and chatId unset and members empty.
     */
    public GroupChatInfo(JSONObject jsonChatInfo, long chatId)
    {
        try
        {
            members = new ArrayList<GroupChatMember>();

            subject = jsonChatInfo.getString("gs");
            owner = jsonChatInfo.getString("go");
            timestamp = jsonChatInfo.getString("ts");
            JSONArray jsonMembers = jsonChatInfo.getJSONArray("gm");

            for (int j = 0; j < jsonMembers.length(); j++)
            {
                JSONObject jsonMember = jsonMembers.getJSONObject(j);
                members.add(new GroupChatMember(jsonMember));
            }

            // Every parsed chat starts with GroupChatDefaults.DEFAULT_JSON_STATUS rather than a
            // value sent by the server.
            status = GroupChatDefaults.DEFAULT_JSON_STATUS;
            this.chatId = chatId;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
