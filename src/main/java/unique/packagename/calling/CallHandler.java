/*
 * Handles messages for the call activity. Message 1 hides the overlays through
 * updateOverlayVisibility(false, false), and any other message is ignored.
 */
package unique.packagename.calling;

import android.os.Handler;
import android.os.Message;

final class CallHandler extends Handler
{
	final CallActivity callActivity;

	CallHandler(CallActivity paramCallActivity)
	{
		this.callActivity = paramCallActivity;
	}

	/**
	 * The byte argument is unused; this constructor only delegates.
	 */
	CallHandler(CallActivity paramCallActivity, byte paramByte)
	{
		this(paramCallActivity);
	}

	public final void handleMessage(Message paramMessage)
	{
		super.handleMessage(paramMessage);
		switch (paramMessage.what)
		{
		default:
			return;
		case 1:
		}
		this.callActivity.updateOverlayVisibility(false, false);
	}
}
