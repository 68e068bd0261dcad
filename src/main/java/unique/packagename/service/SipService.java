/*
 * Android service that owns the native SIP stack's lifetime and funnels stack work through the
 * process-wide single-thread SIP executor. onCreate prepares the stack wrapper, presence and two
 * app-private receivers, then announces readiness by broadcast; onDestroy undoes this and queues
 * the stack shutdown behind any pending work. Registration and updates run as executor tasks,
 * while the static call, message and presence helpers call PjsipManager directly on the caller's
 * thread. Failures surface as log warnings, -1 or false returns, or a registration-state
 * broadcast.
 */
package unique.packagename.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.presence.PresenceManager;
import unique.packagename.service.sip.PjsipManager;
import unique.packagename.service.sip.SipServiceException;
import unique.packagename.sip.SipManager;

/**
 * Runs the SIP stack (PjsipManager) for the SipManager that starts and binds it: registration
 * on the SIP executor, calls, MESSAGE/INFO and presence requests, the status notification.
 */
public class SipService extends Service {

	/**
	 * Private action for stopReceiver; createStopIntent builds it with the package set so only
	 * this app delivers it.
	 */
	private static final String ACTION_STOP = "com.northeastvoip.ocy.SIP_SERVICE_STOP";

	private final SipServiceBinder binder = new SipServiceBinder(this);
	/**
	 * Shared with every other SipService instance, so a shutdown queued by an old instance still
	 * runs before registration tasks queued by a new one.
	 */
	private final SipServiceExecutor executor = SipExecutorProvider.getExecutor();
	private PresenceManager presenceManager;

	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a regained connection is forwarded to the stack; losing it triggers nothing
			// here. The work is queued so it never overlaps a registration.
			if (VippieApplication.isInternetAvailable()) {
				executor.execute(new SipServiceTask() {
					@Override
					public void run(SipService service) {
						PjsipManager.onNetworkChanged();
					}
				});
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is set before the wrapper is created, and the broadcast is sent last so a
		// receiver of SERVICE_INITED finds presence and both receivers in place.
		PjsipManager.setContext(getApplicationContext());
		PjsipManager.createWrapper();
		presenceManager = new PresenceManager(getApplicationContext());
		presenceManager.onStart();
		presenceManager.registerPresenceReceiver();
		SipManager.getInstance().addListener(presenceManager);
		register(stopReceiver, new IntentFilter(ACTION_STOP));
		register(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		sendBroadcast(appIntent("com.northeastvoip.ocy.SERVICE_INITED"));
	}

	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the RECEIVER_NOT_EXPORTED flag is passed, keeping these receivers from other
		// apps' broadcasts; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not sticky: if the system kills the process the service is not recreated, so it must be
		// started again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Teardown runs in reverse order of onCreate. The shutdown is only queued, so it runs
		// after onDestroy returns and after any registration still waiting on the executor.
		unregisterReceiver(stopReceiver);
		unregisterReceiver(networkReceiver);
		SipManager.getInstance().removeListener(presenceManager);
		presenceManager.onStop();
		executor.execute(new SipServiceTask() {
			@Override
			public void run(SipService service) {
				try {
					PjsipManager.shutdown();
				} catch (SipServiceException e) {
					Log2.warning("SipService shutdown failed", e);
				}
			}
		});
		super.onDestroy();
	}

	private Intent appIntent(String action) {
		Intent intent = new Intent(action);
		// Setting the package limits delivery to this app's own receivers.
		intent.setPackage(getPackageName());
		return intent;
	}

	/** Starts the stack when needed, then configures the account and registers it. */
	public void requestRegistration() {
		executor.execute(new SipServiceTask() {
			@Override
			public void run(SipService service) {
				try {
					// The stack is initialized on first registration and reused afterwards. A
					// failure at any step broadcasts REGSTATE_CHANGED with state -1 and the
					// exception message.
					if (!PjsipManager.isInitialized()) {
						PjsipManager.initialize(getApplicationContext());
					}
					PjsipManager.configureAccount();
					PjsipManager.register();
				} catch (SipServiceException e) {
					Log2.warning("SipService registration failed", e);
					Intent intent = appIntent("com.northeastvoip.ocy.REGSTATE_CHANGED");
					intent.putExtra("EXTRA_REGSTATE", -1);
					intent.putExtra("EXTRA_REGSTATE_INFO", e.getMessage());
					sendBroadcast(intent);
				}
			}
		});
	}

	/** Registers again with the current settings, when the stack runs. */
	public void requestUpdate() {
		executor.execute(new SipServiceTask() {
			@Override
			public void run(SipService service) {
				// Skipped silently when the stack is not running or has no account (negative id);
				// unlike requestRegistration, errors are only logged and no broadcast is sent.
				if (PjsipManager.isInitialized() && PjsipManager.getAccountId() >= 0) {
					try {
						PjsipManager.configureAccount();
						PjsipManager.register();
					} catch (SipServiceException e) {
						Log2.warning("SipService update failed", e);
					}
				}
			}
		});
	}

	public PresenceManager getPresenceManager() {
		return presenceManager;
	}

	public void publishPresence(int status, String text) {
		PjsipManager.publishPresence(status, text);
	}

	public void subscribePresenceList(String selfUri) throws SipServiceException {
		// Any non-zero result from the stack counts as failure; selfUri is used only in the
		// exception text.
		if (PjsipManager.rlmiSubscribe() != 0) {
			throw new SipServiceException("rlmi subscribe failed: " + selfUri);
		}
	}

	public static void unsubscribePresenceList(String selfUri) {
		PjsipManager.rlmiUnsubscribe(selfUri);
	}

	public static void subscribePresence(SipUri uri, boolean subscribe) {
		PjsipManager.subscribePresence(uri, subscribe);
	}

	/** The account id while registered, else -1. */
	public static int getCurrentCallId() {
		return SipManager.getInstance().isRegistered() ? PjsipManager.getAccountId() : -1;
	}

	public static int placeCall(SipUri uri, boolean video) {
		// Returns the stack's call id, or -1 when the stack throws.
		try {
			return PjsipManager.makeCall(uri, video);
		} catch (SipServiceException e) {
			Log2.warning("SipService makeCall failed", e);
			return -1;
		}
	}

	/** A call to the parking number with the push call's header. */
	public static int makeCall(SipUri uri, boolean video, String header) {
		// Failure is logged and reported as -1, the same as placeCall.
		try {
			return PjsipManager.makeCallToParking(uri, video, header);
		} catch (SipServiceException e) {
			Log2.warning("SipService parking call failed", e);
			return -1;
		}
	}

	public static void acceptCall(int callId, boolean video) {
		PjsipManager.answerCall(callId, video);
	}

	public static void hangupCall(int callId) {
		try {
			PjsipManager.hangupCall(callId);
		} catch (SipServiceException e) {
			Log2.warning("SipService hangup failed", e);
		}
	}

	/** Ends the call whatever its state. */
	public static void destroyCall(int callId) {
		hangupCall(callId);
	}

	public static void setHeld(int callId, boolean held) throws SipServiceException {
		PjsipManager.setCallHold(callId, held);
	}

	public static void releaseCall(int callId) throws SipServiceException {
		PjsipManager.setCallReInvite(callId);
	}

	public static void transferCall(int callId, SipUri target) throws SipServiceException {
		PjsipManager.transferCall(callId, target);
	}

	public static void sendInfo(String content, SipUri to, String contentType, String tag) throws SipServiceException {
		PjsipManager.sendInfo(content, to, contentType, tag);
	}

	public static boolean sendMessage(String body, SipUri to, String contentType, String messageId) {
		// Delegates with a null call id.
		return sendMessage(body, to, contentType, messageId, null);
	}

	/** False when the stack does not run or refuses the MESSAGE. */
	public static boolean sendMessage(String body, SipUri to, String contentType, String messageId, String callId) {
		// When the stack is not initialized nothing is attempted and false is returned.
		// PjsipManager takes callId before messageId, the reverse of this method's order.
		if (!PjsipManager.isInitialized()) {
			return false;
		}
		try {
			PjsipManager.sendMessage(body, to, contentType, callId, messageId);
			return true;
		} catch (SipServiceException e) {
			Log2.warning("SipService sendMessage failed", e);
			return false;
		}
	}

	public static void unregisterAccounts() {
		PjsipManager.unregister();
	}

	/** Removes the accounts but keeps the stack, so a call survives the re-registration after a network change. */
	public static void stopAccounts() {
		PjsipManager.removeAccounts();
	}

	/** The broadcast that stops the running service. */
	public static Intent createStopIntent() {
		Intent intent = new Intent(ACTION_STOP);
		intent.setPackage(VippieApplication.getContext().getPackageName());
		return intent;
	}

	/** The ongoing registration notification (id 1); a tap opens the tab activity with data. */
	public static void showStatusNotification(Context context, int icon, String ticker, String text, String tab,
			Bundle data) {
		Intent intent = new Intent();
		// tab is a class name resolved in context's package. NEW_TASK lets the intent start from a
		// non-activity context; SINGLE_TOP reuses the activity if it is already on top.
		intent.setComponent(new ComponentName(context, tab));
		intent.putExtras(data);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
		// replace its extras with the latest data; FLAG_IMMUTABLE is required on API 31 and later.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(icon)
				.setTicker(ticker).setContentTitle(ticker).setContentText(text).setOngoing(true)
				.setContentIntent(pending);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each call replace the previous status notification rather than add
		// one.
		nm.notify(1, builder.build());
	}
}
