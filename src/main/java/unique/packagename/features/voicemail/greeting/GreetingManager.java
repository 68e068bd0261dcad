package unique.packagename.features.voicemail.greeting;

/**
 * Handles saving and 
 * deleting greeting file from server
 */
public final class GreetingManager {

	public GreetingListener listener;
	
	/**
	 * Status updates are dropped while no listener is set.
	 */
	final void notifyStatus(final int status) {
		if (this.listener != null) {
			this.listener.onStatus(status);
		}
	}
	
}
