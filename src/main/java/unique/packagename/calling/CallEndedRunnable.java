package unique.packagename.calling;

/**
 * Runs on the UI thread when a native call ends; reverses the flags set at call start.
 */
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
		CallActivity.access$2400(this.receiver.callActivity, true);
		CallActivity.access$2700(this.receiver.callActivity, false);
	}
}
