/*
 * Tracks buddy presence over SIP. Subscribe tasks, unsubscribe tasks and presence publishes run
 * one at a time on a single-thread executor. Buddy states arrive as broadcasts into a map that
 * getPresence reads. onStart creates the executor. stop tears down the subscription, executor,
 * listeners, receivers, alarm and timer, and submit works only between the two because it needs a
 * live executor. The started and subscribed flags decide whether the handler, the timer and
 * registration changes start a subscribe. Registration state 200 subscribes and publishes, and any
 * other state empties the map.
 */
package unique.packagename.presence;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.PresenceProvider;
import com.jalvatra.sip.SipListener;
import com.jalvatra.sip.SipListener2;
import com.jalvatra.sip.SipUri;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang.StringEscapeUtils;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.ProfileHolder;
import unique.packagename.features.profile.ProfileSource;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipManager;
import unique.packagename.service.ServiceTimer;
import unique.packagename.sip.StatusCallback;
import unique.packagename.util.DeviceUtils;

public final class PresenceManager implements SipListener, PresenceProvider, StatusCallback {

	/**
	 * Returned by getPresence for null, blocked or unknown buddies: status 3 with no text.
	 */
	public static final PresenceInfo defaultPresence = new SimplePresenceInfo();
	/**
	 * Copy-on-write, so notifyListeners can iterate while listeners are added or removed from
	 * other threads.
	 */
	private CopyOnWriteArraySet<SipListener2> listeners;
	private ScheduledExecutorService executor;
	private BroadcastReceiver receiver;
	private Context context;
	private AppBackgroundHandler background;

	private boolean subscribePending;

	private boolean started;
	/**
	 * Package-visible because PresenceSubscribeTask sets it after a successful subscribe or
	 * unsubscribe and compares against it to skip repeats. start and every registration change
	 * reset it to false.
	 */
	boolean subscribed;
	private Handler handler;
    /**
     * Keyed by the user part of the buddy SIP URI. Filled by the broadcast receiver and cleared
     * when registration leaves state 200.
     */
    private HashMap<String, PresenceInfo> presences;
    int pendingCount;

	/**
	 * Built by SipService: buddy presences arrive as SIP_PRESENCE broadcasts; a sync result
	 * (onConfirmed/onFailed) renews the list subscription 5 s later; the background timer
	 * subscribes again once the app is back in the foreground.
	 */
	public PresenceManager(Context context) {
		this.context = context;
		listeners = new CopyOnWriteArraySet<SipListener2>();
		presences = new HashMap<String, PresenceInfo>();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only SIP_PRESENCE updates the map. The notify action also in the filter reaches
				// this receiver but changes nothing. A missing status extra defaults to 3, the
				// same status as defaultPresence.
				if ("com.northeastvoip.ocy.SIP_PRESENCE".equals(intent.getAction())) {
					// A newer broadcast for the same user replaces the older entry, so the map
					// holds the latest state per buddy.
					presences.put(SipUri.parse(intent.getStringExtra("EXTRA_URI")).user, new SimplePresenceInfo(
							intent.getIntExtra("EXTRA_STATUS", 3), intent.getStringExtra("EXTRA_STATUS_INFO")));
					notifyListeners();
				}
			}
		};
		// Runs on the main looper and ignores msg.what, so every queued message causes an
		// unsubscribe followed by a subscribe, kept in that order by the single-thread executor.
		// The unsubscribe resets subscribed, which lets the subscribe task proceed instead of
		// being skipped.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (started && subscribed) {
					submit(new PresenceSubscribeTask(PresenceManager.this, false));
					submit(new PresenceSubscribeTask(PresenceManager.this, true));
				}
			}
		};
		// The holder and its receiver point back at this manager, so BackgroundReceiver can submit
		// tasks and reschedule the timer.
		background = new AppBackgroundHandler();
		background.context = context;
		background.manager = this;
		background.receiver = new BackgroundReceiver();
		background.receiver.appBackgroundHandler = background;
		background.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		background.service = new ServiceTimer(new Runnable() {
			@Override
			public void run() {
				// started is checked when the timer fires, so a run after stop submits nothing to
				// the nulled executor.
				if (started && AppBackgroundHandler.isAppForeground()) {
					submit(new PresenceSubscribeTask(PresenceManager.this, true));
				}
			}
		});
	}
    
	@Override
	public final void addListener(SipListener2 listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public final PresenceInfo getPresence(SipUri buddyUri) {
		PresenceInfo pi = null;
		// Lookups use only the user part of the URI, so the same user on two hosts shares one
		// entry. A blocked user gets defaultPresence even when the map holds a state for them.
		if (buddyUri != null) {
			String remoteUri = buddyUri.user;
			boolean blocked = VippieApplication.getSipManager().getContactsSync().isBlocked(remoteUri);
			if (blocked) Log2.error();
			if(!blocked) pi = presences.get(buddyUri.user);
		}
		if (pi == null) {
			pi = defaultPresence;
		}
		return pi;
	}

	@Override
	public final void removeListener(SipListener2 listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public final void onStart() {
		start();
		VippieApplication.getSipManager().getContactsSync().addListener(this);
	}

	@Override
	public final void publishPresence(boolean enabled) {
		// -1 tells publishStatus to take the status stored in the profile, whatever enabled is.
		publishStatus(-1);
	}

	private void publishStatus(int ypStatus) {
		ProfileSource ypProfile = ProfileHolder.getInstance();
		// The body has the form <alc>time</alc><text>escaped text</text>: the avatar timestamp in
		// the device ISO format and the profile text with XML escaping, so a<b becomes a&lt;b.
		String ypText = "<alc>" + DeviceUtils.isoDateTimeFormat.format(Long.valueOf(ypProfile.getAvatarTimestamp())) + "</alc><text>"
				+ StringEscapeUtils.escapeXml(ypProfile.getPresenceText()) + "</text>";
		if (ypStatus == -1) {
			ypStatus = ypProfile.getPresenceStatus();
		}

		// Publishing is queued on the executor, so this must run after start and before the
		// executor is shut down. stop calls it with status 3 just before shutdownExecutor.
		PresencePublishTask presencePublishTask = new PresencePublishTask(ypStatus, ypText);
		this.submit(presencePublishTask);

	}

	/**
	 * Static so publish tasks can call it without a manager. Any exception from the SIP service is
	 * logged and dropped, and nothing retries the publish.
	 */
	static void sendPresence(int status, String text) {
		try {
			SipManager.getService().publishPresence(status, text);
		} catch (Exception e) {
			Log.e("Rlmi", "", e);
		}
	}
	
	@Override
	public final void refresh() {
	}


	@Override
	public final void onNotify(String body, String type) {
        // A notify is answered by publishing its body with status 2; type is not consulted.
        sendPresence(2, body);
	}

	
	@Override
	public final void onStop() {
		stop();
	}

	@Override
	public final void onResume() {
	}

	@Override
	public final void subscribeBuddy(Context context, SipUri buddy, BroadcastReceiver handler) {
	}

	@Override
	public final void unsubscribeBuddy(Context context, SipUri buddy, BroadcastReceiver handler) {
	}

	@Override
	public final void registerPresenceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.northeastvoip.ocy.SIP_PRESENCE");
        filter.addAction("com.northeastvoip.ocy.SIP_PRESENCE_NOTIFY");

        try {
            // A repeated registration of the same receiver throws, and the exception is caught and
            // logged. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            this.context.registerReceiver(receiver,
                    new IntentFilter(filter), Context.RECEIVER_NOT_EXPORTED
                    );
        } catch (Exception e) {
            Log.w("Rlmi", "Error registering presenceReceiver for presences- already registered?" + e);
        }
    }

	@Override
	public final void onPause() {

	}

	@Override
	public final void onConnected() {

	}

	@Override
	public final void onDisconnected() {
    }

	/**
	 * Synchronized with stop and submit, so an executor exists before started turns true.
	 * subscribed starts false so the first subscribe task is not skipped.
	 */
	private synchronized void start() {
        ensureExecutor();
		started = true;
		subscribed = false;
	}

	private synchronized void stop() {
        // A second call finds started false and does nothing.
        if (started) {
            started = false;
            pendingCount = 0;
            if(subscribed) {
		        // Runs the unsubscribe directly on the calling thread, so it completes before the
		        // executor goes away. The status-3 publish that follows is queued and still runs,
		        // because shutdown lets queued tasks finish.
		        new PresenceSubscribeTask(this, false).run();
		        publishStatus(3);
            }
            shutdownExecutor();
            // Listeners are dropped here, so they must be added again after the next start.
            listeners.clear();
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.w("Rlmi", "Unregistering presence receiver");
            }
            
            this.background.active = false;
            if (background.alarmIntent!=null) {
                try {
                    background.alarmManager.cancel(background.alarmIntent);
                } catch (Exception e) {
                    new StringBuilder("AppBackgroundHandler cancel alarm intent error: ").append(e);
                    Log2.warning();
                }
                background.alarmIntent = null;
                Log2.debug();
            }
            VippieApplication.clearSession();
            try {
                // This path leads back to the same holder, so it unregisters the
                // BackgroundReceiver from the holder's context. If that receiver is not
                // registered, the exception is caught and a warning is logged.
                background.receiver.appBackgroundHandler.context.unregisterReceiver(background.receiver.appBackgroundHandler.receiver);
            } catch (Exception e) {
                new StringBuilder("ApplicationBackgroundSubscribeHandler unregistering receiver error: ").append(e);
                Log2.warning();
            }
            // Cancelling the background timer ends the ten-second reschedule loop driven by
            // BackgroundReceiver.
            background.service.cancel();
        }
    }
	
	/**
	 * Runs on the thread that reported the change: the main thread for broadcasts, and the caller
	 * of onRegistrationStateChanged for a registration loss.
	 */
	private void notifyListeners() {
		for (SipListener2 listener : listeners) {
			listener.onPresenceChanged();
		}
	}

    private synchronized void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

	/**
	 * Throws if called before start or after stop, because the executor field is then null.
	 */
	final synchronized void submit(final Runnable runnable) {
        executor.submit(runnable);
    }

    private synchronized void shutdownExecutor() {
        if (executor != null) {
            // shutdown lets queued tasks finish but refuses new ones. The field is nulled so the
            // next start builds a fresh executor.
            executor.shutdown();
            executor = null;
        }
    }

	@Override
	public final void onRegistrationStateChanged(int currentRegState, int previousRegState) {
		// Repeated reports of the same state are ignored. Any real change resets subscribed, so
		// after re-registration a subscribe task runs even if a subscription was held before.
		if (previousRegState != currentRegState) {
			this.subscribed = false;
			subscribePending = false;
			switch (currentRegState) {
			case 200:
				new StringBuilder("RlmiPresenceManager lastStatus:").append(previousRegState).append(" =! status:").append(currentRegState);
				// The subscribe is made only while the app is in the foreground; otherwise it is
				// left to the background timer or a later registration change. The publish below
				// happens either way.
				if (VippieApplication.isBaseForeground() && !this.subscribed && AppBackgroundHandler.isAppForeground()) {
					submit(new PresenceSubscribeTask(this, true));
				}
				publishPresence(true);

				break;
			default:
				// Any other state, such as 0, empties the map and notifies listeners, so every
				// buddy reads as defaultPresence until new broadcasts arrive.
				presences.clear();
				notifyListeners();
				break;
			}
		}
	}

	@Override
	public final void release() {
	}

    @Override
    public final void onConfirmed(String xml) {
		Log2.debug();

        // Removing the pending message 0 first means a burst of confirmations yields one
        // resubscribe, five seconds after the last confirmation.
        handler.removeMessages(0);
        Message msgPendingCheck = handler.obtainMessage(0);
        handler.sendMessageDelayed(msgPendingCheck, 5000L);
    }

    @Override
    public final void onFailed() {
        // The message is obtained before removeMessages(1), so only earlier queued copies are
        // dropped. Messages 1 and 2 are both queued, and handleMessage treats them alike, so
        // either can start a resubscribe if a subscription is still held when it is handled.
        Message msgPendingCheck = handler.obtainMessage(1);
		Log2.debug();
        handler.removeMessages(1);
        handler.sendMessageDelayed(msgPendingCheck, 5000L);

        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 5000L);
    }

}
