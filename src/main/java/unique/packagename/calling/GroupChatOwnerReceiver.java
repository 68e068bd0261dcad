/*
 * Accepts a group chat broadcast only when its "groupChat.owner" extra equals the user part of a
 * current call's remote URI. Only then does it hand the intent to GroupChatInviteRunnable on the
 * UI thread.
 */
package unique.packagename.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.sip.SipUri;

import java.util.Iterator;

final class GroupChatOwnerReceiver
	extends BroadcastReceiver
{
	final CallActivity callActivity;

	GroupChatOwnerReceiver(CallActivity paramCallActivity)
	{
		this.callActivity = paramCallActivity;
	}

	/**
	 * The byte argument is unused; this constructor only delegates.
	 */
	GroupChatOwnerReceiver(CallActivity paramCallActivity, byte paramByte)
	{
		this(paramCallActivity);
	}

	public final void onReceive(Context paramContext, Intent paramIntent)
	{
		int ok = 0;
		String localObject = paramIntent.getStringExtra("groupChat.owner");
		// For example, owner "1001" matches a call whose URI user is "1001". A missing owner extra
		// is null, which never equals a user, so that broadcast is dropped.
		Iterator localIterator = this.callActivity.callClient.getCallUris().iterator();
		while (true)
		{
			if (!localIterator.hasNext())
				break;
			SipUri localSipUri = (SipUri) localIterator.next();
			if (!localSipUri.user.equals(localObject))
				continue;
			ok = 1;
			break;
		}
		if (ok != 0)
			this.callActivity.runOnUiThread(new GroupChatInviteRunnable(this, paramIntent));
	}
}
