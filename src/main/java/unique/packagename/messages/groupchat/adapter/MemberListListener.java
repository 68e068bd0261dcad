/*
 * Keeps a MessageListAdapter's login-to-name map in step with the group roster. GroupChatManager
 * calls onGroupUpdated for any group, but only the adapter's own group triggers a reload.
 * ChatUpdateListener and MessageListAdapter.setMessages also call it directly.
 */
package unique.packagename.messages.groupchat.adapter;

import java.util.HashMap;
import java.util.List;

import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatListener;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.messages.groupchat.GroupChatMember;

final class MemberListListener implements GroupChatListener {
   final MessageListAdapter adapter;

   private MemberListListener(MessageListAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onGroupUpdated(long groupId) {
      // Builds a new map from every member the manager returns, whatever their status, mapping
      // login to displayName2; a repeated login keeps the last name. The map is then swapped in as
      // a whole and the list redrawn.
      if(this.adapter.groupId == groupId) {
         List<GroupChatMember> members = GroupChatManager.getInstance().getMembers(groupId);
         this.adapter.memberNames = new HashMap<String, String>(members.size());

         for(GroupChatMember member : members) {
            GroupChatContact contact = new GroupChatContact(member);
            this.adapter.memberNames.put(contact.memberLogin, contact.displayName2);
         }

         this.adapter.notifyDataSetChanged();
      }

   }

   /**
    * Delegates to the private constructor; the byte argument is ignored.
    */
   MemberListListener(MessageListAdapter adapter, byte unused) {
      this(adapter);
   }
}
