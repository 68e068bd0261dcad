package unique.packagename.service.cloud;

/**
 * Simple callback interface for cloud messaging. 
 */
public interface CloudMessagingCallback {

	/**
	 * Called after a successful registration that used the cached token.
	 */
	public void onTokenUnavailable();
	/**
	 * Called when the server registration call fails or does not return 200.
	 */
	public void onRegistrationFailed();
	
}
