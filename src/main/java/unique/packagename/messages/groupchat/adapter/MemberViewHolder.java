/*
 * Caches the child views of one group_chat_menu_user_row so MemberListAdapter can bind a member
 * without repeated lookups. The constructor resolves each view once by id. The fields are public
 * and are rebound on every onBindViewHolder call.
 */
package unique.packagename.messages.groupchat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

final class MemberViewHolder extends RecyclerView.ViewHolder {
   /**
    * The adapter that created this holder.
    */
   final MemberListAdapter owner;
   public View rowView;
   public LinearLayout container;
   public TextView nameText;
   public TextView statusText;
   public ImageView statusIcon;
   public ImageView adminIcon;
   public ImageView avatarImage;
   public ImageView avatarStatusIcon;
   public ImageButton removeButton;

   /**
    * findViewById returns null for any id missing from the inflated layout, so each field relies
    * on the row layout containing that id.
    */
   public MemberViewHolder(MemberListAdapter adapter, View itemView) {
      super(itemView);
      this.owner = adapter;
      this.rowView = itemView;
      this.container = (LinearLayout)itemView.findViewById(R.id.gc_menu_user_container);
      this.nameText = (TextView)itemView.findViewById(R.id.gc_menu_user_name);
      this.statusIcon = (ImageView)itemView.findViewById(R.id.gc_menu_user_status_icon);
      this.statusText = (TextView)itemView.findViewById(R.id.gc_menu_user_status);
      this.adminIcon = (ImageView)itemView.findViewById(R.id.gc_menu_user_admin);
      this.avatarImage = (ImageView)itemView.findViewById(R.id.avatar_image);
      this.avatarStatusIcon = (ImageView)itemView.findViewById(R.id.avatar_status_icon);
      this.removeButton = (ImageButton)itemView.findViewById(R.id.gc_menu_remove_user);
   }
}
