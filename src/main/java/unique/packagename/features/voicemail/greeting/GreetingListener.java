/*
 * Callback that receives the GreetingStatus codes sent by the greeting upload and delete threads.
 */
package unique.packagename.features.voicemail.greeting;

public interface GreetingListener {
	
	void onStatus(final int status);
	
}
