package unique.packagename.service.cloud;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalvatra.log.Log2;
import com.jalvatra.settings.AccountSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.push.PushNotificationActivity;
import unique.packagename.push.PushNotificationTypes;
import unique.packagename.settings.SettingsStore;

/**
 * Utilities for cloud messaging. 
 */
public final class CloudMessagingUtil {

   /**
    * Starts as the literal text "NULL", so without a refetch that text is sent as the token.
    */
   public static String cachedToken = "NULL";

   /**
    * Registers the push token with the server on a background thread, using either a freshly
    * fetched token from cloud messaging or the cached one.
    * 
    * @param reFetchPushToken whether to fetch the current token from cloud messaging
    * @param callback notified of the result, may be null
    */
    public static void registerPushTokenWithCallback(final boolean reFetchPushToken, final CloudMessagingCallback callback) {
        Log2.debug();
        // The token is read on the calling thread; only the network call runs on the new thread.
        final String token = (reFetchPushToken ? FirebaseInstanceId.getInstance().getToken() : CloudMessagingUtil.cachedToken);
        new Thread(new Runnable() {
            public final void run() {
                boolean success = registerWithServer(token);
                // On success with a refetched token no callback method is called.
                if (callback != null) {
                    if (success) {
                        if (!reFetchPushToken) {
                            callback.onTokenUnavailable();
                        }
                    } else {
                       callback.onRegistrationFailed();
                    }
                }
            }
        }).start();
    }

    /**
     * Registers the push token with the server without a callback.
     * 
     * @param reFetchPushToken whether to fetch the current token from cloud messaging
     */
    public static void registerPushToken(final boolean reFetchPushToken) {
        registerPushTokenWithCallback(reFetchPushToken, null);
    }

    /**
     * Turns pushes on (registers the current token) or off (registers an empty token, so the
     * server has none to push to).
     */
    public static void setEnabled(boolean enabled) {
        if (enabled) {
            registerPushToken(true);
        } else {
            new Thread(new Runnable() {
                public final void run() {
                    registerWithServer("");
                }
            }).start();
        }
    }

    /**
     * Returns true only when the server answers with response code "200"; any exception gives
     * false.
     */
    static boolean registerWithServer(String token) {
        Log2.debug();
    	List<NameValuePair> nameValuePairs;
    	nameValuePairs = new ArrayList<NameValuePair>(2);

    	AccountSettings settings = VippieApplication.getSettings();
    	// The form carries five fields: l, p, dt, t and pp. The initial capacity of 2 only sizes
    	// the list, which then grows.
    	nameValuePairs.add(new BasicNameValuePair("l", settings.getUsername()));
    	nameValuePairs.add(new BasicNameValuePair("p", settings.getPassword()));
    	nameValuePairs.add(new BasicNameValuePair("dt", token));
    	nameValuePairs.add(new BasicNameValuePair("t", "p"));
    	nameValuePairs.add(new BasicNameValuePair("pp","fcm"));

        boolean success = false;
    	HttpPostRequest httpPostRequest = new HttpPostRequest();
    	try {
			String responseCode = httpPostRequest.executePost(nameValuePairs, VippieApplication.getStartupHelper().resolveUrl("/pn.ashx"));
			// A null response code would throw here and be caught, giving false.
			if (responseCode.equals("200")) {
				SettingsStore store = VippieApplication.getSettings().getPreferenceStore();
				// The token is stored only after a 200 response, so a failed attempt keeps the
				// previous registered value.
				store.get("settings_key_push_reg_id").value = token;
				store.save();
                success = true;
			}
			Log2.info();
		} catch (Exception e) {
			Log2.warning("CloudMessagingUtil: Error registering for push ", e);
		}
    	return success;
    }

	/**
	 * Builds intent with push notification data.
	 */
    public static Intent buildPushIntent(Map<String, String> data) {
    	// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
    	// context.
    	final Intent push = new Intent(VippieApplication.getContext(), PushNotificationActivity.class);
    	push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	push.setAction("ACTION_PUSH_NOTIFICATION_INTENT");
    	// The notification type is derived from the same "key" value that is also passed through
    	// unchanged.
    	push.putExtra("push_notification_type", PushNotificationTypes.getNotificationType(data.get("key")));
    	push.putExtra("key", data.get("key"));
    	push.putExtra("caller", data.get("caller"));
    	push.putExtra("cl", data.get("cl"));
    	push.putExtra("cdn", data.get("cdn"));
    	push.putExtra("ci", data.get("ci"));
    	push.putExtra("ct", data.get("ct"));
    	push.putExtra("message", data.get("message"));
        push.putExtra("id", data.get("id"));
    	push.putExtra("type", data.get("type"));
    	push.putExtra("os", data.get("os"));
        push.putExtra("gid", data.get("gid"));
        push.putExtra("m", data.get("m"));
    	return push;
    }

}
