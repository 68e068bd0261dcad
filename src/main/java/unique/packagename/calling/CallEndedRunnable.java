/*
 * Runs on the UI thread after a native call ends: re-enables the audio router and clears the held
 * flag.
 */
package unique.packagename.calling;

final class CallEndedRunnable
	implements Runnable
{
	final PhoneStateReceiver receiver;

	CallEndedRunnable(PhoneStateReceiver paramPhoneStateReceiver)
	{
		this.receiver = paramPhoneStateReceiver;
	}

	public final void run()
	{
		this.receiver.callActivity.setAudioRouterEnabled(true);
		this.receiver.callActivity.setCallHeld(false);
	}
}
