/*
 * Receives MemberListAdapter's non-deleted member count after each reload, and each tapped member.
 */
package unique.packagename.messages.groupchat.adapter;

import unique.packagename.messages.groupchat.GroupChatMember;

public interface MemberActionListener {
   void onCountChanged(int count);

   void onMemberSelected(GroupChatMember member);
}
