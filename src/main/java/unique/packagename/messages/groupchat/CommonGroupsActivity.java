/*
 * Hosts CommonGroupsFragment as its single fragment, and offers a static entry point that fetches
 * the shared groups before opening the screen.
 */
package unique.packagename.messages.groupchat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import unique.packagename.SingleFragmentActivity;

public class CommonGroupsActivity extends SingleFragmentActivity
{
	@Override
	public final Fragment createFragment()
	{
		return new CommonGroupsFragment();
	}

	/**
	 * Loads the groups the user shares with login from the server and opens them here.
	 */
	public static void open(final Activity activity, String login)
	{
		new GroupChatProvider(new GroupChatCallbacks() {
			@Override
			public void onError() {
			}

			@Override
			public void onCommonGroups(CommonChatList chats) {
				// The fragment reads the chats back under this same extra key; on error nothing is
				// opened.
				activity.startActivity(new Intent(activity, CommonGroupsActivity.class)
						.putParcelableArrayListExtra("key_extra_common_chats", chats));
			}
		}).getCommonGroups(login);
	}
}
