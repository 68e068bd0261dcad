/*
 * Receives a push cancel broadcast and, whatever the intent holds, posts PushCancelRunnable so the
 * current call is released on the UI thread.
 */
package unique.packagename.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PushCancelReceiver
  extends BroadcastReceiver
{
  final CallActivity callActivity;

  PushCancelReceiver(CallActivity paramCallActivity)
  {
    this.callActivity = paramCallActivity;
  }

  /**
   * The byte argument is unused; this constructor only delegates.
   */
  PushCancelReceiver(CallActivity paramCallActivity, byte paramByte)
  {
    this(paramCallActivity);
  }

  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    new StringBuilder("onPushCallCaneled onReceive:").append(paramIntent).toString();
    this.callActivity.runOnUiThread(new PushCancelRunnable(this));
  }
}
