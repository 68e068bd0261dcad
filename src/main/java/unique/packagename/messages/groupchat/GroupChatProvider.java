/*
 * Starts the group chat server requests and routes their replies to one GroupChatCallbacks object.
 * Each public method packs its arguments into a JSONObject under short keys, wraps it in the
 * matching request task and calls execute. The task later reads the listener field to deliver the
 * result or onError. Errors while building the payload are only logged, and the caller then
 * receives no callback at all.
 */
package unique.packagename.messages.groupchat;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

public final class GroupChatProvider {

    /**
     * Read directly by every request task when its reply arrives, so replacing it redirects the
     * replies of tasks still running.
     */
    GroupChatCallbacks listener;

    public GroupChatProvider(GroupChatCallbacks groupChatCallbacks) {
        this.listener = groupChatCallbacks;
    }

    /**
     * The payload is {gs: subject, dn: displayName, gm: member array}; the id from the reply
     * arrives through onGroupCreated.
     */
    public final void createGroup(String subject, String displayName, List<GroupChatMember> list) {
        JSONObject json = new JSONObject();
        try {
            json.put("gs", subject);
            json.put("dn", displayName);
            json.put("gm", toJsonMembers(list));
            // execute is called only after the whole payload is built, so a JSONException from
            // toJsonMembers means nothing is sent.
            new AddGroupRequest(this, json).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider createGroup Json error: ", e);
        }
    }

    /**
     * Joining and leaving send the same {id, dn} payload and differ only in the request task and
     * the callback.
     */
    public final void joinGroup(long groupId, String displayName) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", groupId);
            json.put("dn", displayName);
            new JoinGroupRequest(this, json).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider join group Json error: ", e);
        }
    }

    public final void leaveGroup(long groupId, String displayName) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", groupId);
            json.put("dn", displayName);
            new LeaveGroupRequest(this, json).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider leaveMember Json error: ", e);
        }
    }

    /**
     * Same payload shape as createGroup, but keyed by the existing group id instead of a subject.
     */
    public final void addMembers(long groupId, String displayName, List<GroupChatMember> list) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", groupId);
            json.put("dn", displayName);
            json.put("gm", toJsonMembers(list));
            new AddMemberRequest(this, json).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider addMembers Json error: ", e);
        }
    }

    /**
     * The id goes both into the payload and to the task, which needs it to build GroupChatInfo
     * from the reply.
     */
    public final void getGroup(long groupId) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", groupId);
            new GetGroupRequest(this, json, groupId).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider getGroup Json error: ", e);
        }
    }

    /**
     * Removes a member (delMember), or makes (addAdmin) or unmakes (delAdmin) one admin: the group
     * id and the member's login under the keys id and l.
     */
    public final void delMember(long groupId, String login) {
        try {
            new DelMemberRequest(this, memberPayload(groupId, login)).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider delMember Json error: ", e);
        }
    }

    public final void addAdmin(long groupId, String login) {
        try {
            new AddAdminRequest(this, memberPayload(groupId, login)).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider addAdmin Json error: ", e);
        }
    }

    public final void delAdmin(long groupId, String login) {
        try {
            new DelAdminRequest(this, memberPayload(groupId, login)).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider delAdmin Json error: ", e);
        }
    }

    /**
     * Sends the group id and the new subject under the keys id and gs.
     */
    public final void setGroupSubject(long groupId, String subject) {
        try {
            new SetGroupSubjectRequest(this, new JSONObject().put("id", groupId).put("gs", subject)).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider setGroupSubject Json error: ", e);
        }
    }

    public final void delGroup(long groupId) {
        try {
            new DelGroupRequest(this, new JSONObject().put("id", groupId)).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider delGroup Json error: ", e);
        }
    }

    /**
     * Asks for the groups the user shares with the given login (key l).
     */
    public final void getCommonGroups(String login) {
        try {
            new GetCommonGroupsRequest(this, new JSONObject().put("l", login)).execute(new Void[0]);
        } catch (JSONException e) {
            Log2.verbose("GroupChatProvider getCommonGroups Json error: ", e);
        }
    }

    private static JSONObject memberPayload(long groupId, String login) throws JSONException {
        return new JSONObject().put("id", groupId).put("l", login);
    }

    // Returns -1 when the response is not a number
    static int parseId(String response) {
        // A null reply also throws NumberFormatException and so returns -1, and a reply of "-1"
        // cannot be told apart from a failure.
        try {
            return Integer.valueOf(response).intValue();
        } catch (NumberFormatException e) {
            Log2.verbose("Unable to parse GroupChat provider response...", e);
            return -1;
        }
    }

    /**
     * Each member becomes {l: login, dn: displayName}. Two members give
     * [{"l":"x","dn":"X"},{"l":"y","dn":"Y"}], and an empty list gives [].
     */
    private static JSONArray toJsonMembers(List<GroupChatMember> list) throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        for (GroupChatMember groupChatMember : list) {
            json.put("l", groupChatMember.memberLogin);
            json.put("dn", groupChatMember.displayName);
            array.put(json);
            // A new object for each member keeps the array entries from sharing one instance,
            // which would make every entry show the last member.
            json = new JSONObject();
        }
        return array;
    }
}
