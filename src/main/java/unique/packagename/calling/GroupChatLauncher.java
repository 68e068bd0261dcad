/*
 * Deferred action that opens the call group chat screen for one group id. The intent is tagged as
 * messages type 2 with the id, in decimal, as its address extra. Nothing happens until execute
 * runs.
 */
package unique.packagename.calling;

import android.content.Intent;

import unique.packagename.messages.BaseMessagesFragment;

final class GroupChatLauncher
  implements CallAction
{
  final CallActivity callActivity;
  private long groupId;

  public GroupChatLauncher(CallActivity paramCallActivity, long paramLong)
  {
    this.callActivity = paramCallActivity;
    this.groupId = paramLong;
  }

  public final void execute()
  {
    Intent localIntent = CallGroupChatActivity.createIntent(this.callActivity, this.groupId);
    BaseMessagesFragment.putMessagesType(localIntent, 2);
    BaseMessagesFragment.putAddressExtra(localIntent, Long.toString(this.groupId));
    callActivity.startActivity(localIntent);
  }
}
