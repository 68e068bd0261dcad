/*
 * Releases the call activity's current call; PushCancelReceiver runs it on the UI thread.
 */
package unique.packagename.calling;

final class PushCancelRunnable
	implements Runnable
{
	final PushCancelReceiver receiver;

	PushCancelRunnable(PushCancelReceiver paramPushCallCanceledReceiver)
	{
		this.receiver = paramPushCallCanceledReceiver;
	}

	public final void run()
	{
		this.receiver.callActivity.releaseCall();
	}
}
