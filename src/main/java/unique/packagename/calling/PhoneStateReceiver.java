/*
 * Watches native phone state broadcasts and reads the current state from TelephonyManager rather
 * than from the intent. It reacts only to edges into and out of OFFHOOK. Entering OFFHOOK posts
 * CallStartedRunnable and leaving it posts CallEndedRunnable, both to the call activity's UI
 * thread.
 */
package unique.packagename.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class PhoneStateReceiver
	extends BroadcastReceiver
{
	final CallActivity callActivity;
	/**
	 * Starts at 0, which is CALL_STATE_IDLE, so the first OFFHOOK seen counts as a start.
	 */
	int lastCallState = 0;

	PhoneStateReceiver(CallActivity paramCallActivity)
	{
		this.callActivity = paramCallActivity;
	}

	PhoneStateReceiver(CallActivity paramCallActivity, byte paramByte)
	{
		this(paramCallActivity);
	}

	public final void onReceive(Context paramContext, Intent paramIntent)
	{
		new StringBuilder("OnIncomingNativeCallReceiver:").append(paramIntent)
				.toString();
		int i = ((TelephonyManager) paramContext
				.getSystemService("phone")).getCallState();
		new StringBuilder("OnIncomingNativeCallReceiver current state:")
				.append(this.lastCallState).append(" new state:").append(i)
				.toString();
		// For example, IDLE to RINGING posts nothing and RINGING to OFFHOOK posts a start. A
		// repeated OFFHOOK posts nothing, and OFFHOOK to IDLE posts an end.
		if ((i == TelephonyManager.CALL_STATE_OFFHOOK)
				&& (this.lastCallState != TelephonyManager.CALL_STATE_OFFHOOK))
			this.callActivity.runOnUiThread(new CallStartedRunnable(this));
		if ((i != TelephonyManager.CALL_STATE_OFFHOOK)
				&& (this.lastCallState == TelephonyManager.CALL_STATE_OFFHOOK))
			this.callActivity.runOnUiThread(new CallEndedRunnable(this));
		this.lastCallState = i;
	}
}
