package unique.packagename.service.cloud;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unique.packagename.VippieApplication;

/**
 * Handles Firebase Cloud Messaging event. 
 */
public class CloudMessagingService extends FirebaseMessagingService {

	/**
	 * Called when message is received. Creates the push intent and hands it to the application.
	 */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every data value is copied into the intent below by key; keys that are absent become
        // null extras.
        Map<String, String> data = remoteMessage.getData();
	    StringBuilder sb=new StringBuilder();
	    for(Map.Entry<String, String> entry: data.entrySet())
	        sb.append(entry.getKey() + ":" + entry.getValue() +"|");

        // The built text is never logged or stored, so the loop above has no effect.
        new StringBuilder("print incoming push |").append(sb.toString());
    	final Intent push = CloudMessagingUtil.buildPushIntent(data);
    	// Pushes are acted on only while push notifications are on; otherwise the cloud service
    	// is disabled and this message is dropped.
    	if (VippieApplication.getSettings().getPushNotifications()) {
    		VippieApplication.startBackgroundMonitoring();
    		// The pending intent must be set before handlePushIntent so that the handler has
    		// something to process.
    		VippieApplication.setPendingIntent(push);
    		VippieApplication.handlePushIntent();
    	} else {
    		VippieApplication.disableCloudService(); 
    	}
    }
    
}
