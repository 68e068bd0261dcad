/*
 * Runnable that subscribes to or unsubscribes from one SIP URI's presence through SipService when
 * run; a null URI makes it do nothing, and failures are only logged as warnings.
 */
package unique.packagename.features.presence;

import android.util.Log;

import com.jalvatra.sip.SipUri;

import unique.packagename.service.SipService;

final class SubscribeTask implements Runnable {
	
	final WebPresenceManager manager;
	private SipUri uri;
	private boolean subscribe;
	
	public SubscribeTask(WebPresenceManager webPresenceManager, SipUri uri, boolean subscribe) {
		this.manager = webPresenceManager;
		this.uri = uri;
		this.subscribe = subscribe;
	}
	
	@Override
	public void run() {
        if(uri!=null) {
			final SipUri u = uri;
			final boolean b = subscribe;
			if (b)
				String.format("subscribing presence for uri: %s", u);
			else
				String.format("unSubscribing presence from uri: %s", u);
			
			try
			{
				// The flag picks the direction: true starts a presence subscription for the URI,
				// false ends it.
				SipService.subscribePresence(u, b);
			}
			catch(Exception e)
			{
				Log.w("WebPresenceManager", "Error while subscribing for presence: ", e);
			}
		}
	}
}
