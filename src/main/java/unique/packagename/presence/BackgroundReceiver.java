/*
 * On each broadcast it queues an unsubscribe from the presence list on the manager's executor. It
 * then reschedules the background timer to run ten seconds later. appBackgroundHandler must be set
 * before any broadcast arrives.
 */
package unique.packagename.presence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.log.Log2;

import java.util.concurrent.TimeUnit;

class BackgroundReceiver extends BroadcastReceiver {
    AppBackgroundHandler appBackgroundHandler;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log2.debug();

    	PresenceManager manager = appBackgroundHandler.manager;
		manager.submit(new PresenceSubscribeTask(manager, false));

    	appBackgroundHandler.service.schedule(TimeUnit.SECONDS.toMillis(10L));
    }
}
