/*
 * Base RecyclerView adapter for group chat member rows. setGroupInfo stores a group's member list
 * and owner, then calls the onMembersChanged hook, which each subclass implements to rebuild its
 * rows. The static loadAvatar fills an ImageView for one member from one of three sources: the
 * user's own profile bitmap, a cached thumbnail on storage, or a directory avatar. Subclasses
 * share it together with the no-op avatarCallback.
 */
package unique.packagename.messages.groupchat.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountManager2;
import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.features.profile.ProfileApi;
import unique.packagename.messages.AccountSession;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.util.BitmapCallback;
import unique.packagename.util.StorageUtils;

public abstract class GroupChatAdapter extends RecyclerView.Adapter {
   protected LayoutInflater inflater;
   protected Activity activity;
   protected String owner;
   /**
    * Passed to the contact directory when a default avatar is loaded; its onBitmapLoaded does
    * nothing, so a bitmap delivered through it never updates a view.
    */
   protected BitmapCallback<Account2> avatarCallback;
   /**
    * Replaced as a whole by setGroupInfo; subclasses read it when rebuilding their rows.
    */
   List<GroupChatMember> members;

   public GroupChatAdapter(Activity context) {
      this.avatarCallback = new BitmapCallback<Account2>() {
         @Override
         public final void onBitmapLoaded(Bitmap bitmap) {
         }
      };
      this.activity = context;
      this.members = new ArrayList<GroupChatMember>();
      this.inflater = this.activity.getLayoutInflater();
   }

   @Override
   public long getItemId(int position) {
      // The row id is the position, so ids change whenever rows move or are removed.
      return (long)position;
   }

   /**
    * Order matters: members and owner are set before onMembersChanged runs, because the subclass
    * hook reads members.
    */
   public final void setGroupInfo(GroupChatInfo info) {
      this.members = info.members;
      this.owner = info.owner;
      this.onMembersChanged();
   }

   protected abstract void onMembersChanged();

   /**
    * Chooses a source by login. The current user gets the profile bitmap, drawn only if
    * avatarImage is non-null. A login whose avatar path the avatar manager reports as the literal
    * string "null" gets the directory avatar. Any other login, such as alice, decodes
    * avatars/alice_thumbnail.jpg under the storage path and falls back to the directory avatar
    * when setAvatar returns false.
    */
   public static void loadAvatar(GroupChatContact member, ImageView avatarImage, BitmapCallback<Account2> avatarCallback) {
      String login = member.memberLogin;
      if(login.equals(AccountSession.getLogin())) {
         Bitmap bitmap = ProfileApi.loadAvatarBitmap();
         if(avatarImage != null) {
            AvatarLoader.getRenderer().setAvatar(avatarImage, bitmap);
         }

      } else if("null".equals(VippieApplication.getSipManager().getAvatarManager().getAvatarPath(login))) {
         loadDefaultAvatar(avatarImage, member, avatarCallback);
      } else {
         Bitmap avatar = BitmapFactory.decodeFile(StorageUtils.getStoragePath("avatars/") + login + "_thumbnail.jpg");
         if(!AvatarLoader.getRenderer().setAvatar(avatarImage, avatar)) {
            loadDefaultAvatar(avatarImage, member, avatarCallback);
         }

      }
   }

   /**
    * A contactId of -1 means no linked contact, so no lookup is made and the directory's
    * loadAvatar receives a null account.
    */
   private static void loadDefaultAvatar(ImageView avatarImage, GroupChatContact member, BitmapCallback<Account2> avatarCallback) {
      long accountId = member.contactId;
      Account2 account = null;
      AccountManager2 contactDirectory = VippieApplication.getContactDirectory();
      if(accountId != -1L) {
         account = contactDirectory.findAccountById(accountId, true);
      }

      Bitmap bitmap = VippieApplication.getContactDirectory().loadAvatar(account, avatarCallback);
      AvatarLoader renderer = AvatarLoader.getRenderer();
      VippieApplication.resolveDisplayName(account, "");
      renderer.setAvatar(avatarImage, bitmap);
   }
}
