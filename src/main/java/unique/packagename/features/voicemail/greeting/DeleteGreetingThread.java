/*
 * Background thread that sends an HTTP DELETE for the voicemail greeting and reports
 * DELETE_SUCCESS or DELETE_FAILURE through the GreetingManager; the listener is called on this
 * worker thread.
 */
package unique.packagename.features.voicemail.greeting;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpDeleteRequest;
import unique.packagename.net.HttpResult;

public final class DeleteGreetingThread extends Thread {
	
	final GreetingManager manager;
	
	/**
	 * Constructor
	 * 
	 * @param manager
	 */
	public DeleteGreetingThread(final GreetingManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void run() {		
		final GreetingManager manager = this.manager;
		// Starts as an empty result so the status check below still runs if the request throws;
		// only status 200 reports success.
		HttpResult result = HttpResult.empty();
		try {
			result = new HttpDeleteRequest().execute(null, VippieApplication
                    .getStartupHelper().resolveUrl("/voicemail/greeting"), null);
		} catch (Exception e) { 
			Log2.warning("GreetingManager error delete  ", e);
		}
		if (result.statusCode == 200) {
			manager.notifyStatus(GreetingStatus.DELETE_SUCCESS);
		} else {
			manager.notifyStatus(GreetingStatus.DELETE_FAILURE);
		}
	}
	
}
