/*
 * Handles connectivity broadcasts and tells the owning NetworkState whether the device is online.
 * A connected active network is reported only when the previous network was not connected or the
 * IP address changed. A missing or unconnected network reports false every time. The previous
 * network info and IP are saved on the owner after every broadcast.
 */
package unique.packagename.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

final class ConnectionReceiver extends BroadcastReceiver {

    private ConnectionReceiver(NetworkState state) {
        super();
        this.owner = state;
    }

    ConnectionReceiver(NetworkState state, byte b) {
        this(state);
    }

    final NetworkState owner;

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                false
                );
        String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
        boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        NetworkInfo currentNetworkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        NetworkInfo otherNetworkInfo = (NetworkInfo) intent
                .getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
        String currentIp = NetworkState.getIpAddress();

        String
                .format(
                        "ConnectionReceiver CURRENT  %s ip:%s noConnectivity=%b failover:%b reason:%s other:%s",
                        currentNetworkInfo, currentIp, noConnectivity, isFailover, reason,
                        otherNetworkInfo
                        );

        String.format("ConnectionReceiver PREVIOUS %s ip:%s", owner.previousNetworkInfo, owner.previousIp);

        try {
            boolean newValue = false;

            // The outcome depends on the active network from ConnectivityManager, not on the
            // broadcast extras.
            if (currentNetworkInfo != null && currentNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {

                newValue = true;

                boolean changed = false;

                // If we were previously down

                if (owner.previousNetworkInfo == null
                        || owner.previousNetworkInfo.getState() != NetworkInfo.State.CONNECTED) {
                    changed = true;
                } else if (owner.previousNetworkInfo != null && currentNetworkInfo != null) {

                    /*
                     * A new connection only counts if the IP address changed; the IP may be null.
                     */
                    // Did we get a new address?
                    if (currentIp != null && !currentIp.equals(owner.previousIp)) {
                        changed = true;
                    }
                } else if (currentNetworkInfo != null) {
                    changed = true;
                }

                if (changed) {
                    owner.notifyConnectivityChanged(newValue);
                }
            } else {
                // false is sent on every broadcast without a connected network, not only on a
                // transition to down.
                owner.notifyConnectivityChanged(false);
            }

        } catch (Exception e) {
            Log.e("NetworkConnection", "ConnectionReceiver Error while handling connectivity state change", e);
        }

        // These are stored outside the try, so the next broadcast compares against this one even
        // if handling threw.
        owner.previousNetworkInfo = currentNetworkInfo;
        owner.previousIp = currentIp;
    }
}
