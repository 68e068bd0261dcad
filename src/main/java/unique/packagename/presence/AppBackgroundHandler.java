/*
 * Plain holder of the objects PresenceManager wires together for background subscribing: context,
 * receiver, timer, alarm handle and manager, all set and read by package code. isAppForeground
 * defers to the application class.
 */
package unique.packagename.presence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import unique.packagename.VippieApplication;
import unique.packagename.service.ServiceTimer;

public final class AppBackgroundHandler {
	public final static String TAG = BackgroundReceiver.class.getName();

	Context context;
	BackgroundReceiver receiver;
	ServiceTimer service;
	AlarmManager alarmManager;
	/**
	 * PresenceManager.stop cancels this alarm when it is non-null and then sets the field to null.
	 */
	PendingIntent alarmIntent;

	boolean active;
    
	PresenceManager manager;

	public static boolean isAppForeground() {
        return VippieApplication.isBaseForeground();
    }
}
