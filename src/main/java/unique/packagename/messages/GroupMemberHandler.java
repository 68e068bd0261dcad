/*
 * Handles conversation messages for a group chat screen, adding a step for message 21 that applies
 * fresh group info to the owning fragment after the base handler has run, and dropping members who
 * left before the info is applied.
 */
package unique.packagename.messages;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.MemberStatus;

final class GroupMemberHandler extends ConversationHandler {

    final MessagesFragment owner;

    private GroupMemberHandler(MessagesFragment owner) {
        super(owner);
        this.owner = owner;
    }

    GroupMemberHandler(MessagesFragment owner, byte marker) {
        this(owner);
    }

    @Override
    public final void handleMessage(Message message) {
        // The base handler runs first for every message, including 21.
        super.handleMessage(message);

        GroupChatInfo info;
        List<GroupChatMember> members;
        switch (message.what) {
            // Message 21 carries a GroupChatInfo. Members marked LEFT are reported to the owner,
            // and they are dropped from the list before the group info is applied.
            case 21:
                info = (GroupChatInfo) message.obj;
                members = info.members;
                // Members are collected here and removed after the loop, because removing from the
                // list inside the for-each would throw ConcurrentModificationException.
                List<GroupChatMember> removeMembers = new ArrayList<GroupChatMember>();
                for (GroupChatMember member : members) {
                    // When the owner is not a group chat nothing is removed, so LEFT members stay
                    // in the info that is passed on.
                    if (owner.isGroupChat() && member.status == MemberStatus.LEFT) {
                        owner.onMemberLeft(new GroupChatContact(member));
                        removeMembers.add(member);
                    }
                }

                if (!removeMembers.isEmpty()) {
                    members.removeAll(removeMembers);
                }
                owner.updateGroupInfo(info);
                owner.refreshView();
                return;
        }

    }

}
