/*
 * Runnable that publishes a presence status code and text through the SIP service when run; any
 * exception is logged rather than escaping the thread that runs it.
 */
package unique.packagename.features.presence;

import android.util.Log;

import unique.packagename.sip.SipManager;

final class StatusUpdateTask implements Runnable {
	
	private int status;
	private String statusText;
	
	public StatusUpdateTask(int status, String statusText) {
		this.status = status;
		this.statusText = statusText;
	}
	
	@Override
	public void run() {
		final int s = status;
		final String t = statusText;
		try
		{
			SipManager.getService().publishPresence(s, t);
		}
		catch(Exception e)
		{
			Log.e("WebPresenceManager", "", e);
		}
	}
}
