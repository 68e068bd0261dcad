package unique.packagename.service.cloud;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jalvatra.log.Log2;

/**
 * Handles Firebase Cloud Messaging refresh events. 
 */
public class CloudMessagingInstanceIDService extends FirebaseInstanceIdService {

	/**
	 * Called when the instance token changes.
	 * Gets the new token and registers it with the server.
	 */
    @Override
    public void onTokenRefresh() {
        // The returned token is discarded; registration below fetches it again because it passes
        // true.
        FirebaseInstanceId.getInstance().getToken();
 
        Log2.debug();

        // Passing true makes the registration read the current token instead of the cached one.
        CloudMessagingUtil.registerPushToken(true);
    }

}
