/*
 * Runs on the UI thread when a native call goes off-hook: disables the audio router and marks the
 * app's call held.
 */
package unique.packagename.calling;

final class CallStartedRunnable
	implements Runnable
{
	final PhoneStateReceiver receiver;

	CallStartedRunnable(PhoneStateReceiver paramPhoneStateReceiver)
	{
		this.receiver = paramPhoneStateReceiver;
	}

	public final void run()
	{
		this.receiver.callActivity.setAudioRouterEnabled(false);
		this.receiver.callActivity.setCallHeld(true);
	}
}
