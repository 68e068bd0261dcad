/*
 * On the UI thread, stores a launcher for the group chat named by the intent's "groupChat.id"
 * extra as the activity's group call, then releases the current call.
 */
package unique.packagename.calling;

import android.content.Intent;

final class GroupChatInviteRunnable
	implements Runnable
{
	final Intent intent;
	final GroupChatOwnerReceiver receiver;

	GroupChatInviteRunnable(GroupChatOwnerReceiver paramGroupChatOwnerReceiver, Intent paramIntent)
	{
		this.receiver = paramGroupChatOwnerReceiver;
		this.intent = paramIntent;
	}

	public final void run()
	{
		// The id is -1 when the extra is absent.
		this.receiver.callActivity.groupCall = new GroupChatLauncher(this.receiver.callActivity, this.intent.getLongExtra("groupChat.id", -1L));
		this.receiver.callActivity.releaseCall();
	}
}
