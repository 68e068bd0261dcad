/*
 * Lists group chats, and each row shows the chat's subject, a comma-separated list of member names
 * and an avatar read from local storage. Recycled rows reuse the CommonGroupsViewHolder kept in
 * the view tag, so views are looked up only when a row is first inflated.
 */
package unique.packagename.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.messages.groupchat.CommonChat;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

public final class CommonGroupsAdapter extends ArrayAdapter<CommonChat> {

	public CommonGroupsAdapter(Context context, ArrayList<CommonChat> objects) {
		super(context, -1, objects);
	}

	@Override
	public final View getView(int position, final View convertView, ViewGroup parent) {
		View v = convertView;
		CommonGroupsViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.common_groups_row, parent, false);
			holder = new CommonGroupsViewHolder(this);
			holder.avatar = (ImageView) v.findViewById(R.id.avatar_image);
			holder.name = (TextView) v.findViewById(R.id.group_name);
			holder.members = (TextView) v.findViewById(R.id.group_name_members);
			v.setTag(holder);
		} else {
			holder = (CommonGroupsViewHolder) v.getTag();
		}

		CommonChat item = getItem(position);

		// A blank subject falls back to the generic group chat title.
		if (StringUtils2.isBlank(item.subject)) {
			holder.name.setText(R.string.gc_activity_title);
		} else {
			holder.name.setText(item.subject);
		}

		List<GroupChatMember> members = item.members;
		String membersString = "";
		GroupChatMember chatMember;
		String memberLogin;

		// Each member's displayName is resolved through the contact directory. The separator goes
		// only between entries, so three members give "A, B, C" and one member gives just "A".
		for (int i = 0; i < members.size(); i++) {
			chatMember = members.get(i);
			memberLogin = chatMember.displayName;
			membersString +=
					VippieApplication.resolveDisplayName(
							VippieApplication.getContactDirectory().findAccountByKey(memberLogin, true), memberLogin);
			if (members.size() != i + 1) {
				membersString += ", ";
			}
		}

		holder.members.setText(membersString);
		// The avatar file is named after the chat id; if it cannot be read, null is passed to the
		// renderer.
		Bitmap avatar = loadAvatar(null, String.valueOf(item.chatId));
		AvatarLoader renderer = AvatarLoader.getRenderer();
		renderer.setAvatar(holder.avatar, avatar);

		return v;
	}

	/**
	 * Reads avatars/<chatid>.jpg from storage and decodes it. The bitmap passed in is returned
	 * unchanged when chatid is null or the file cannot be opened, and a missing file is only
	 * logged.
	 */
	private static Bitmap loadAvatar(Bitmap avatar, String chatid) {
		if (chatid != null) {

			String path = StorageUtils.getStoragePath("avatars/") + chatid + ".jpg";
			try {
				InputStream is = new BufferedInputStream(new FileInputStream(path));
				try {
					avatar = BitmapFactory.decodeStream(is);
				} finally {
					// The stream is closed even if decoding throws; errors while closing are
					// ignored.
					try {
						is.close();
					} catch (IOException ignored) {
					}
				}
			} catch (FileNotFoundException e) {
				Log2.warning("CommonGroupsAdapter: error reading file from path: " + path, e);
			}
		}
		return avatar;
	}
}
