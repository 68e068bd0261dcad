/*
 * Refreshes a MessageListAdapter's member names whenever the contact directory reports an account
 * change, but only after a group has been loaded (groupId is no longer -1).
 */
package unique.packagename.messages.groupchat.adapter;

import com.jalvatra.account.AccountListener;

final class ChatUpdateListener implements AccountListener {
   final MessageListAdapter adapter;

   private ChatUpdateListener(MessageListAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onAccountChanged() {
      if(this.adapter.groupId != -1L) {
         this.adapter.memberListListener.onGroupUpdated(this.adapter.groupId);
      }

   }

   /**
    * Delegates to the private constructor; the byte argument is ignored.
    */
   ChatUpdateListener(MessageListAdapter adapter, byte unused) {
      this(adapter);
   }
}
