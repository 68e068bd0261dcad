// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase is not available here):
// a push is delivered by starting the service with the push data as string extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Map<String, String> data = new HashMap<String, String>();
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				data.put(key, String.valueOf(extras.get(key)));
			}
		}
		// Runs on the main thread here; Firebase calls onMessageReceived on a background thread.
		onMessageReceived(new RemoteMessage(data));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
