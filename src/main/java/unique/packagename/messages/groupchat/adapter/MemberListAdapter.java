/*
 * Shows group chat members in a RecyclerView with their names, role or state icons, and avatars.
 * When setGroupInfo supplies members, onMembersChanged filters and sorts them on a new worker
 * thread and posts the result as message 0 to handler. The handler swaps in the contacts list,
 * reports the non-deleted count to adminListener and refreshes the view. onBindViewHolder reads
 * contacts, and row taps are forwarded to adminListener.
 */
package unique.packagename.messages.groupchat.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.messages.AccountSession;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.MemberStatus;
import unique.packagename.util.StringUtils2;

public final class MemberListAdapter extends GroupChatAdapter {
   /**
    * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
    * created the adapter; contacts is therefore replaced there, not on the worker thread.
    */
   Handler handler;
   public MemberActionListener adminListener;
   /**
    * When true, admin icons start visible on every row, though WAITING rows still hide it; when
    * false, only admins show one.
    */
   public boolean adminTxtVisible;
   public List<GroupChatContact> contacts;

   public MemberListAdapter(Activity context) {
      super(context);
      this.contacts = new ArrayList();
      this.handler = new Handler() {
         @Override
         public final void handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
               List contacts = (List)msg.obj;
               // Copies the posted list. For example, three contacts with one DELETED give
               // onCountChanged(2).
               MemberListAdapter.this.contacts = new ArrayList(contacts);
               if(MemberListAdapter.this.adminListener != null) {
                  int count = 0;
                  for(GroupChatMember member : (List<GroupChatMember>)contacts) {
                     if(member.status != MemberStatus.DELETED) {
                        ++count;
                     }
                  }

                  MemberListAdapter.this.adminListener.onCountChanged(count);
               }

               MemberListAdapter.this.notifyDataSetChanged();
               break;
            default:
            }
         }
      };
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_menu_user_row, parent, false);
      return new MemberViewHolder(this, view);
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      MemberViewHolder viewHolder = (MemberViewHolder)holder;
      final GroupChatContact contact = this.contacts.get(position);
      // The listener is set again on every bind because a recycled holder would otherwise report
      // the contact of its previous position.
      viewHolder.rowView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            if(MemberListAdapter.this.adminListener != null) {
               MemberListAdapter.this.adminListener.onMemberSelected(contact);
            }

         }
      });
      if(contact.memberLogin.equals(AccountSession.getLogin())) {
         viewHolder.nameText.setText(R.string.gc_me_text);
      } else {
         // Prefers displayName2 and falls back to displayName when it is blank.
         String text = contact.displayName2;
         if(StringUtils2.isBlank(text)) {
            text = contact.displayName;
         }

         // Show numbers with an international prefix as "+"
         if(text.startsWith("int")) {
            // For example, int4412345 becomes +4412345.
            text = text.replaceFirst("int", "+");
         } else if(text.matches("[0-9]+") && text.length() > 4) {
            // All-digit names longer than four characters get a plus: 442071 becomes +442071,
            // while 1234 is left as it is.
            text = "+" + text;
         }

         viewHolder.nameText.setText(text);
      }

      // statusIcon is hidden on each bind because holders are reused; only the WAITING branch
      // shows it again.
      viewHolder.statusIcon.setVisibility(View.GONE);
      if(this.adminTxtVisible) {
         viewHolder.adminIcon.setVisibility(View.VISIBLE);
      } else {
         viewHolder.adminIcon.setVisibility(View.GONE);
      }

      VippieApplication.getContext().getResources();
      // Admins always show the admin drawable. JOINED swaps in the joined drawable but keeps the
      // visibility chosen above. WAITING shows the status icon and hides the admin icon.
      if(contact.isAdmin) {
         viewHolder.adminIcon.setVisibility(View.VISIBLE);
         viewHolder.adminIcon.setImageResource(R.drawable.ic_gc_admin);
      } else if(contact.status.equals(MemberStatus.JOINED)) {
         viewHolder.adminIcon.setImageResource(R.drawable.ic_gc_joined);
      } else if(contact.status.equals(MemberStatus.WAITING)) {
         viewHolder.statusIcon.setVisibility(View.VISIBLE);
         viewHolder.adminIcon.setVisibility(View.GONE);
      }

      loadAvatar(contact, viewHolder.avatarImage, this.avatarCallback);
      // The avatar status overlay is always hidden in this list.
      viewHolder.avatarStatusIcon.setVisibility(View.GONE);
   }

   @Override
   public final int getItemCount() {
      return this.contacts.size();
   }

   /**
    * Builds the list off the calling thread. DELETED and LEFT members are dropped and the current
    * user is held aside. The rest are sorted case-insensitively by displayName2, so bob comes
    * before Carl. The current user is then appended whatever their status, and the result reaches
    * contacts only through handler.
    */
   @Override
   protected final void onMembersChanged() {
      (new Thread(new Runnable() {
         @Override
         public final void run() {
            ArrayList contacts = new ArrayList(MemberListAdapter.this.members.size());
            GroupChatMember self = null;

            for(GroupChatMember member : MemberListAdapter.this.members) {
               // self is set before the filter below, so the current user never enters the sorted
               // part of the list.
               if(member.memberLogin.equals(AccountSession.getLogin())) {
                  self = member;
               }

               if(member.status != MemberStatus.DELETED && member.status != MemberStatus.LEFT && !member.equals(self)) {
                  contacts.add(new GroupChatContact(member));
               }
            }

            Collections.sort(contacts, new Comparator() {
               @Override
               public final int compare(Object lhs, Object rhs) {
                  GroupChatContact l = (GroupChatContact)lhs;
                  GroupChatContact r = (GroupChatContact)rhs;
                  return l.displayName2.compareToIgnoreCase(r.displayName2);
               }
            });
            // The current user is listed last
            if(self != null) {
               contacts.add(new GroupChatContact(self));
            }

            // Delivers the list to handler with what 0; the handler ignores any other what value.
            Message msg = MemberListAdapter.this.handler.obtainMessage(0, contacts);
            MemberListAdapter.this.handler.sendMessage(msg);
         }
      })).start();
   }
}
