/*
 * Listens for connectivity broadcasts and asks the application to register again whenever one
 * reports the network as available.
 */
package unique.packagename;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalvatra.log.Log2;

/**
 * Registers again when the device comes (back) online; the sticky broadcast delivered on
 * registration is not a change and is skipped.
 */
final class ConnectivityReceiver extends BroadcastReceiver {

    ConnectivityReceiver(Context context) {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        // A missing extra counts as connected, because the default is false.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        Log2.debug();
        if (!noConnectivity) {
            // Any broadcast without EXTRA_NO_CONNECTIVITY set to true, including a switch from one
            // network to another, triggers this call.
            VippieApplication.registerIfPossible(true);
        }
    }
}
