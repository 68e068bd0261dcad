/*
 * Receives the results of the group chat server requests: each request task calls one of these
 * methods with its reply. Every method but onError has an empty default, so a subclass overrides
 * only what it needs.
 */
package unique.packagename.messages.groupchat;

import com.jalvatra.messages.GroupChatMessage;

public abstract class GroupChatCallbacks {
    /**
     * Receives the numeric fallback from GetGroupRequest and SendMessageRequest when their reply
     * is not the expected JSON, or -1 if the reply was not a number either.
     */
    public void onIntResult(int code) {
    }

    public abstract void onError();

    public void onGroupCreated(long groupId) {
    }

    public void onGroupDeleted(String response) {
    }

    public void onGroupLoaded(GroupChatInfo groupChatInfo) {
    }

    public void onMembersAdded(String response) {
    }

    public void onMemberRemoved(String response) {
    }

    public void onGroupJoined() {
    }

    public void onMemberLeft(String response) {
    }

    public void onSubjectChanged(String response) {
    }

    public void onMessageSent(String messageId) {
    }

    public void onAdminAdded(String response) {
    }

    public void onAdminRemoved(String response) {
    }

    public void onMessageRead(String response, GroupChatMessage groupChatMessage) {
    }

    public void onMessageInfo(GroupMessageInfoResponse groupMessageInfoResponse) {
    }

    public void onCommonGroups(CommonChatList commonChatList) {
    }
}
