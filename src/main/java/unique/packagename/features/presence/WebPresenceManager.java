/*
 * Implements the presence service over an HTTP presence endpoint plus SIP. Network calls and SIP
 * tasks are handed to one HandlerExecutor; buddy statuses fetched from the server are saved in a
 * PresenceStore and announced to SipListener2 listeners, while single-contact updates are
 * re-broadcast as intents named after the contact's user part. start starts the queue, schedules
 * the first requests and registers the presence receiver; stop unregisters it. Per-URI subscriber
 * counts make only the first receiver for a target trigger a SIP subscribe and only the last one
 * to leave trigger an unsubscribe.
 */
package unique.packagename.features.presence;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.PresenceService;
import com.jalvatra.sip.SipListener2;
import com.jalvatra.sip.SipUri;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.AppAccountAuthenticator;
import unique.packagename.features.status.PresenceStatus;
import unique.packagename.features.status.UserProfile2;
import unique.packagename.features.profile.ProfileEditor;
import unique.packagename.features.profile.ProfileHolder;
import unique.packagename.features.profile.ProfileSource;
import unique.packagename.net.AuthenticatedHttpRequest;
import unique.packagename.net.HttpHeader;
import unique.packagename.net.HttpResult;
import unique.packagename.presence.PresenceManager;
import unique.packagename.presence.PresenceStorage;
import unique.packagename.presence.PresenceStore;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.util.DateUtils2;
import unique.packagename.util.StringUtils2;
import unique.packagename.util.HandlerExecutor;

public final class WebPresenceManager implements PresenceService {

	Context context;
	PresenceStore presenceStore;
	/**
	 * Every HTTP request and SIP status or subscribe task is given to this queue instead of
	 * running on the caller's thread.
	 */
	HandlerExecutor requestQueue = new HandlerExecutor();
	
	/**
	 * Holds every buddy parsed so far, keyed by login; entries are replaced but never removed, and
	 * the whole map is written to the store after each parse.
	 */
	Map<String, UserProfile2> buddyStatuses = new HashMap<String, UserProfile2>();

	private Map<String, PresenceStatus> presenceCache = new HashMap<String, PresenceStatus>();
	/**
	 * Count of registered presence-change receivers per target URI; an entry exists only while its
	 * count is at least one.
	 */
	private Map<SipUri, Integer> subscriberCounts = new HashMap<SipUri, Integer>();
	
	CopyOnWriteArraySet<SipListener2> listeners = new CopyOnWriteArraySet<SipListener2>();

	public WebPresenceManager(Context context) {
		this.context = context;
        presenceStore = new PresenceStorage(context);
	}
	
	/**
	 * Sends the method name as parameter m and the optional JSON as pm to the resolved /presence
	 * URL. Any exception yields an empty result, except one whose message contains 304, which
	 * becomes a result with status 304 so callers can treat it as not modified.
	 */
	final static HttpResult sendRequest(String method, JSONObject data, List<HttpHeader> headers) {
		AuthenticatedHttpRequest httpRequest = new AuthenticatedHttpRequest();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("m", method));
		if(data!=null) {
			nameValuePairs.add(new BasicNameValuePair("pm", data.toString()));
		}
		HttpResult result = HttpResult.empty();
		try {
			result = httpRequest.execute(nameValuePairs, VippieApplication.getStartupHelper().resolveUrl("/presence"), headers);
		} catch(Exception e) {
			if(e.getMessage() != null && e.getMessage().contains("304")) {
				result = new HttpResult("", "", "", "", 304);
			}
		}
		return result;
	}

	/**
	 * Queues a setLastActive call to run after 4000 ms under the setLastActive tag; the response
	 * is not inspected.
	 */
	private void scheduleLastActiveUpdate() {
		requestQueue.postTagged("setLastActive", 4000L, new Runnable() {
			@Override
			public void run() {
				HttpResult response = sendRequest("setLastActive", null, null);
				new StringBuilder("method:setLastActive response:").append(response.body);
			}
		});
	}
	
	/**
	 * Wraps the text as {"ts": text} and queues an immediate setTextStatus call; if building the
	 * JSON fails, the error is logged and nothing is sent.
	 */
	private void sendTextStatus(String textStatus) {
		try {
			final JSONObject data = new JSONObject();
			data.put("ts", textStatus);
			requestQueue.execute(new Runnable() {
				@Override
				public void run() {
					HttpResult response = sendRequest("setTextStatus", data, null);
					new StringBuilder("method:setTextStatus response:").append(response.body);
				}
			});
		} catch (Exception e) {
			Log.w("WebPresence", e);
		}
	}
	
	/**
	 * Queues a getBuddyStatus fetch after 3000 ms that does nothing while the stored expiry is
	 * still ahead. A stored pres_last_date is sent as If-Modified-Since, and a 200 reply saves its
	 * date and expiry. A body equal to the stored presence_hash stops there; otherwise each array
	 * element becomes a UserProfile2, and the store and listeners are updated.
	 */
	private void fetchBuddyStatus() {
		requestQueue.postTagged("getBuddyStatus", 3000L, new Runnable() {
			@Override
			public void run() {
				AccountManager accountManager = AccountManager.get(context);
	        	Account account = AppAccountAuthenticator.getAccount(context);
	        	if(isPresenceExpired(accountManager, account)) {
	        		List<HttpHeader> headers = new ArrayList<HttpHeader>();
					String lastModifiedDate = accountManager.getUserData(account, "pres_last_date");
					if(!TextUtils.isEmpty(lastModifiedDate)) {
						headers.add(new HttpHeader("If-Modified-Since", lastModifiedDate));
					}

	        		HttpResult response = sendRequest("getBuddyStatus", null, headers);
					if(response.statusCode==304) {
						Log.w("WebPresenceManager", "get buddy list response 304, not modified:"+response.statusCode);
					} else if(response.statusCode!=200) {
						Log.w("WebPresenceManager", "get buddy list wrong response status:"+response.statusCode);
					} else {
						new StringBuilder("get buddy list lastModifiedDate:")
							.append(lastModifiedDate)
							.append("|date:")
							.append(response.date)
							.append("|expires:")
							.append(response.expires);
						if(!TextUtils.isEmpty(response.date)) {
							accountManager.setUserData(account, "pres_last_date", response.date);
						}
						// An expiry of -1 counts as none and leaves any earlier pres_expire value
						// in place.
						if(!TextUtils.isEmpty(response.expires) && !"-1".equals(response.expires)) {
							accountManager.setUserData(account, "pres_expire", response.expires);
						}

						if(!TextUtils.isEmpty(response.body)) {
			        		String presenceHash = accountManager.getUserData(account, "presence_hash");
							if(!StringUtils2.isEmpty(presenceHash) && presenceHash.equals(response.body)) {
								return;
							}
			        		new StringBuilder("get buddy response: ").append(response.body);
			        		try {
			        			JSONArray buddiesSessionsArray = new JSONArray(response.body);
								String myLogin = ProfileHolder.getInstance().getLogin();
			        			for(int i=0; i<buddiesSessionsArray.length(); i++) {
			        				JSONObject buddyObject = buddiesSessionsArray.getJSONObject(i);
			        				UserProfile2 buddy = new UserProfile2(buddyObject);
									buddyStatuses.put(buddy.login, buddy);
									
									// The entry for the logged-in user's own login is copied into
									// the local profile, keeping its presence text and avatar
									// timestamp in step with the server.
									if(myLogin.equals(buddy.login)) {
										ProfileEditor editor = ProfileHolder.getInstance().getEditor();
										editor.setPresenceText(buddy.presenceText);
										editor.setAvatarTimestamp(buddy.avatarDate);
										editor.commitAndBroadcast(context);
									}
								}
			        			
			        			presenceStore.putAll(buddyStatuses);
			        			for(SipListener2 l : listeners) {
			        				l.onPresenceChanged();
			        			}
			        		} catch (JSONException e) {
			        		}
						}
					}
	        	}
			}
		});
	}

	/**
	 * Returns false only when pres_expire holds a parseable date after now; a missing, unparseable
	 * or past value counts as expired. Example: an expiry one hour ahead returns false, so the
	 * buddy fetch is skipped.
	 */
	static boolean isPresenceExpired(AccountManager accountManager, Account account) {
		String presenceExpire = accountManager.getUserData(account, "pres_expire");
		if(!TextUtils.isEmpty(presenceExpire)) {
			try {
				Date expireDate = DateUtils2.parseDate(presenceExpire);
				if(expireDate.after(Calendar.getInstance().getTime())) {
					return false;
				}
			} catch (ParseException e) {
				Log.e("WebPresenceManager", "ParseException", e);
			}
		}
		return true;
	}
	
	@Override
	public void refresh() {
		fetchBuddyStatus();
	}

	@Override
	public void startListening() {
		IntentFilter filters = new IntentFilter();
		filters.addAction("com.northeastvoip.ocy.SIP_PRESENCE");
		filters.addAction("com.northeastvoip.ocy.SIP_PRESENCE_NOTIFY");
		try	{
			context.registerReceiver(presenceReceiver, new IntentFilter(filters), Context.RECEIVER_NOT_EXPORTED);
		}
		catch(Exception e) {
			Log.w("WebPresenceManager", "Error registering presenceReceiver for presences- already registered?" + e);
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void stopListening() {
		unregisterPresenceReceiver();
	}

	@Override
	public void resume() {
	}

	@Override
	public void onRegistrationStateChanged(int newStatus, int oldStatus) {
		if (oldStatus != newStatus && newStatus == 200) {
            publishPresence(false);
        }
	}

	@Override
	public void addListener(SipListener2 sipListener) {
		if(sipListener!=null) {
			listeners.add(sipListener);
		}
	}

	@Override
	public PresenceInfo getPresence(SipUri uri) {
		PresenceInfo presence = null;
		if(uri!=null) {
			presence = presenceStore.get(uri.user);
		}
		if(presence==null) {
			presence = PresenceManager.defaultPresence;
		}
		return presence;
	}

	@Override
	public void refreshBuddies() {
		fetchBuddyStatus();
	}


	@Override
	public void registerPresenceChangedReceiver(Context context, SipUri target, BroadcastReceiver receiver) {
        new StringBuilder("registerPresenceChangedReceiver on uri:").append(target);
        context.registerReceiver(receiver, new IntentFilter("onPresenceChanged:" + target.user), Context.RECEIVER_NOT_EXPORTED);
        Integer count = subscriberCounts.get(target);
		int i = 0;
        if(count!=null) {
        	i = count.intValue();
        }
        if(i==0) {
        	requestQueue.execute(new SubscribeTask(this, target, true));
        	subscriberCounts.put(target, 1);
        } else {
        	subscriberCounts.put(target, ++i);
        	PresenceInfo presenceInfo = getPresence(target);
            notifyPresenceChanged(target.user, presenceInfo.presenceStatus, presenceInfo.presenceLastChange);  
        }
	}

	@Override
	public void unregisterPresenceChangedReceiver(Context context, SipUri target, BroadcastReceiver receiver) {
        new StringBuilder("unregisterPresenceChangedReceiver from uri:").append(target);
        context.unregisterReceiver(receiver);
        Integer count = subscriberCounts.get(target);
		int i = 0;
        if(count!=null) {
        	i = count.intValue();
        }
        if(i>1) {
        	subscriberCounts.put(target, --i);
        } else if(i==1) {
        	requestQueue.execute(new SubscribeTask(this, target, false));
        	subscriberCounts.remove(target);
        }
	}

	@Override
	public void removeListener(SipListener2 sipListener) {
		if(sipListener!=null) {
			listeners.remove(sipListener);
		}
	}

	@Override
	public void start() {
        requestQueue.start();
		scheduleLastActiveUpdate();
		fetchBuddyStatus();
		registerPresenceRecevier();
	}

	@Override
	public void publishPresence(boolean publishTextStatus) {
		ProfileSource profile = ProfileHolder.getInstance();
		if(publishTextStatus) {
			sendTextStatus(profile.getPresenceText());
		}
        requestQueue.execute(new StatusUpdateTask(profile.getPresenceStatus(), profile.getPresenceText()));
	}
	
	/**
	 * Synchronized with unregisterPresenceReceiver, so registering and unregistering the shared
	 * receiver never interleave.
	 */
	private synchronized void registerPresenceRecevier() {
		try
		{
			context.registerReceiver(presenceReceiver, new IntentFilter("com.northeastvoip.ocy.SIP_PRESENCE"), Context.RECEIVER_NOT_EXPORTED);
		}
		catch(Exception e)
		{
			Log.w("WebPresenceManager", "Error registering presenceReceiver for presences- already registered?" + e);
		}
	}

	@Override
	public void stop() {
		// send last active date
		scheduleLastActiveUpdate();
		unregisterPresenceReceiver();
	}
	
	/**
	 * Broadcasts an intent whose action is onPresenceChanged: plus the user, matching the filter
	 * from registerPresenceChangedReceiver. The status is always included; a zero or negative
	 * timestamp is left out of the extras.
	 */
	final void notifyPresenceChanged(String sipUri, int presenceStatus, long presenceTimestamp) {
        new StringBuilder("notifyActiveChanged:").append(sipUri).append(" status:").append(presenceStatus).append(" timestamp:").append(presenceTimestamp);
        Intent intent = new Intent("onPresenceChanged:" + sipUri);
        intent.putExtra("onPresenceChangedStatusExtra", presenceStatus);
        if (presenceTimestamp > 0)
        {
            intent.putExtra("onPresenceChangedTimestampExtra", presenceTimestamp);
        }
        context.sendBroadcast(intent);
	}

	@Override
	public void release() {
	}

	/**
	 * Unregistering a receiver that is not registered throws on Android; the exception is caught
	 * and logged, so both stop and stopListening can call this.
	 */
	private synchronized void unregisterPresenceReceiver()
	{
		try
		{
			context.unregisterReceiver(presenceReceiver);
		} 
		catch (Exception ex)
		{
			Log.w("WebPresenceManager", "Unregistering presence receiver");
		}
	}

	@Override
	public void publishPresenceText(String number, String presenceText) {
    	try	{
    		sendTextStatus(presenceText);
    	}
    	catch(Exception e)
    	{
    		Log2.warning("Problem sending web presence publish presence", e);
    	}
	}

	/**
	 * Acts only on the SIP presence action: it takes the user part of EXTRA_URI and queues a
	 * getLastActive lookup for that user after 1000 ms. The JSON reply becomes a PresenceStatus,
	 * is saved to the store and re-broadcast through notifyPresenceChanged; replies that cannot be
	 * parsed are dropped silently.
	 */
	private BroadcastReceiver presenceReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if ("com.northeastvoip.ocy.SIP_PRESENCE".equals(intent.getAction()))
			{
				try {
					final String sipURI = SipUri.parse(intent.getStringExtra("EXTRA_URI")).user;
					final JSONObject data = new JSONObject();
					data.put("l", sipURI);
					try	{
						// Interning makes every tag for the same user the same String instance.
						requestQueue.postTagged(("getLastActive" + sipURI).intern(), 1000L, new Runnable() {
							public void run() {
								HttpResult response = sendRequest("getLastActive", data, null);
								new StringBuilder("method:getLastActive response:").append(response.body);
								try {
									JSONObject statusObject = new JSONObject(response.body);
									PresenceInfo presenceInfo = new PresenceStatus(statusObject);
					        		Map<String, PresenceInfo> statuses = new HashMap<String, PresenceInfo>();
					        		statuses.put(sipURI, presenceInfo);
					        		presenceStore.putAll(statuses);
					        		notifyPresenceChanged(sipURI, presenceInfo.presenceStatus, presenceInfo.presenceLastChange);
								} catch (JSONException e) {
								} catch (ParseException e) {
								}
							}
						});
					} catch (Exception e) {
						Log.w("WebPresence", e);
					}
				} catch (JSONException e) {
					Log.e("WebPresenceManager", "Problem sending web presence refresh action", e);
				}
			}
		}
	};

}
