/*
 * Renders group chat messages in a list. Attachment messages go through the row type from
 * viewTypeResolver, plain messages through a cached MessageViewHolder, and other senders through a
 * notification row. Incoming sender labels come from memberNames, which MemberListListener
 * rebuilds; the first non-empty setMessages fixes groupId and triggers the first rebuild. Delivery
 * state is shown with the sent icon only.
 */
package unique.packagename.messages.groupchat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.attachment.MessageRowBase;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.messages.item.BaseMessageItem;
import unique.packagename.messages.item.MessageViewHolder;
import unique.packagename.messages.notification.NotificationViewHolder;
import unique.packagename.messages.widget.MessagesListAdapter;
import unique.packagename.util.StringUtils2;

/**
 * Message adapter for a group chat; it keeps login-to-name mappings current through the group and
 * contact listeners registered in the constructor and removed by removeListeners.
 */
public final class MessageListAdapter extends MessagesListAdapter {
   private ChatUpdateListener chatUpdateListener;
   private HashMap<String, Integer> memberIndexes;
   int counter;
   /**
    * Stays -1 until setMessages sees a first message; ChatUpdateListener does nothing while it is
    * -1.
    */
   long groupId;
   /**
    * Maps login to display name; getView reads it for incoming senders, and MemberListListener
    * replaces it as a whole.
    */
   public Map<String, String> memberNames;
   MemberListListener memberListListener;

   public MessageListAdapter(Activity activity) {
      super(activity);
      this.memberIndexes = new HashMap<String, Integer>();
      this.groupId = -1L;
      this.memberListListener = new MemberListListener(this, (byte)0);
      this.chatUpdateListener = new ChatUpdateListener(this, (byte)0);
      this.counter = 0;
      GroupChatManager.getInstance().addListener(this.memberListListener);
      VippieApplication.getContactDirectory().addListener(this.chatUpdateListener);
      this.memberNames = new HashMap<String, String>();
   }

   /**
    * Drops the listeners registered in the constructor, once the chat screen is destroyed.
    */
   public final void removeListeners() {
      GroupChatManager.getInstance().removeListener(this.memberListListener);
      VippieApplication.getContactDirectory().removeListener(this.chatUpdateListener);
   }

   @Override
   public final int getItemViewType(int position) {
      Message msg = this.getMessage(position);
      // Any non-null message that is not unsent uses view type 2; all others fall back to the base
      // adapter.
      return msg != null && !msg.isUnsent()?2:super.getItemViewType(position);
   }

   @Override
   protected final void setStatusOneVisible(MessageViewHolder holder, boolean show) {
      // Delivered and read icons are always hidden in group chats; only sentIcon reflects the
      // status.
      holder.deliveredIcon.setVisibility(View.INVISIBLE);
      holder.readIcon.setVisibility(View.INVISIBLE);
      if(show) {
         holder.sentIcon.setVisibility(View.VISIBLE);
      } else {
         holder.sentIcon.setVisibility(View.INVISIBLE);
      }

   }

   @Override
   protected final void setStatusTwoVisible(MessageViewHolder holder, boolean show) {
      holder.deliveredIcon.setVisibility(View.INVISIBLE);
      holder.readIcon.setVisibility(View.INVISIBLE);
      // Unlike setStatusOneVisible, a false show leaves sentIcon as it was.
      if(show) {
         holder.sentIcon.setVisibility(View.VISIBLE);
      }

   }

   @Override
   protected final void setStatusThreeVisible(MessageViewHolder holder, boolean show) {
      holder.deliveredIcon.setVisibility(View.INVISIBLE);
      holder.readIcon.setVisibility(View.INVISIBLE);
      if(show) {
         holder.sentIcon.setVisibility(View.VISIBLE);
      }

   }

   @Override
   protected final int getIncomingViewType() {
      return R.layout.groupchat_message_outgoing_list_row;
   }

   @Override
   protected final int getOutgoingViewType() {
      return R.layout.groupchat_message_incoming_list_row;
   }

   @Override
   protected final void setMessageText(MessageViewHolder holder, Message msg) {
      String text = "";
      if(holder.dateText != null) {
         text = this.formatTime(msg);
      }

      // The text is set only when the row layout has a date text view.
      if(holder.dateText != null) {
         holder.dateText.setText(text);
      }
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      BaseMessageItem messageItem = (BaseMessageItem)this.getItem(position);
      GroupChatMessage message = (GroupChatMessage)messageItem.message;
      // A non-null row type means that row handles the message entirely: convertView is created
      // only when none is given, and it is rebound every time.
      MessageRowBase messageRow = this.viewTypeResolver.getTypeForMessage(message);
      if(messageRow != null) {
         if(convertView == null) {
            convertView = messageRow.createRowView(this.inflater, parent, message, null);
         }

         messageRow.bindRowView(convertView, this.context, message, null);
      } else {
         switch(message.sender) {
         case MESSAGE:
            MessageViewHolder holder;
            if(convertView == null) {
               // For new views only, inflates the layout for the position's view type, applies
               // bindFakeStatus once and stores the holder as the tag; recycled views reuse the
               // tagged holder.
               int viewType = this.getViewType(position);
               convertView = this.inflater.inflate(viewType, (ViewGroup)null);
               holder = MessageViewHolder.fromView(convertView);
               this.bindFakeStatus(position, holder);
               convertView.setTag(holder);
            } else {
               holder = (MessageViewHolder)convertView.getTag();
            }

            holder.position = position;
            // The position is stored on the holder and as the attachment image's tag, and is
            // updated on each bind because views are recycled.
            holder.attachmentImage.setTag(Integer.valueOf(position));
            holder.messageLayout.setClickable(false);
            if(holder.backgroundLayout != null) {
               ;
            }
            break;
         default:
            if(convertView == null) {
               // Senders other than MESSAGE use the notification row, with a
               // NotificationViewHolder as the tag.
               convertView = this.inflater.inflate(R.layout.groupchat_message_notification_row, (ViewGroup)null);
               NotificationViewHolder notificationHolder = new NotificationViewHolder();
               notificationHolder.textView = (TextView)convertView.findViewById(R.id.nofification_text);
               convertView.setTag(notificationHolder);
               break;
            }

            convertView.getTag();
            break;
         }

         this.bindView(convertView, message);
         if(message.isUnsent()) {
            MessageViewHolder holder = (MessageViewHolder)convertView.getTag();
            if(!message.isOutgoing() && message.isUnsent()) {
               // Incoming messages show the sender's name from memberNames; for example, login
               // alice mapped to Alice shows Alice. A missing or blank name falls back to
               // message.address.
               String memberName = this.memberNames.get(message.login);
               if(StringUtils2.isBlank(memberName)) {
                  memberName = message.address;
               }

               holder.addressText.setText(memberName);
               holder.addressText.setVisibility(View.VISIBLE);
            }

            this.loadAvatar(holder.avatarImage, message);
            // Direction 0 messages get a second, contact-based avatar load after the generic one.
            if(message.getDirection() == 0) {
               this.loadContactAvatar(holder.avatarImage, message);
            }

            this.setMessageText(holder, message);
            this.updateStatusIcons(holder, message);
            this.bindStarState(holder, message);
         }
      }

      return convertView;
   }

   @Override
   public final void setMessages(List<Message> messages) {
      // groupId is taken from the first message alone.
      super.setMessages(messages);
      if(messages.size() > 0) {
         boolean noGroupLoaded = this.groupId == -1L;
         this.groupId = ((GroupChatMessage)messages.get(0)).groupId;
         // The name map is rebuilt only on the switch from -1. For example, the first list for
         // group 7 sets groupId to 7 and calls onGroupUpdated(7), while later lists rely on the
         // listeners. An empty list leaves groupId unchanged.
         if(noGroupLoaded) {
            this.memberListListener.onGroupUpdated(this.groupId);
         }
      }

   }
}
