/*
 * start records the active network and IPv4 address at that moment in previousNetworkInfo and
 * previousIp, then registers a ConnectionReceiver for connectivity broadcasts; those fields and
 * notifyConnectivityChanged are package-private, within reach of that receiver. start and stop are
 * synchronized and idempotent: a second start keeps the first receiver and a second stop does
 * nothing. Listeners sit in a copy-on-write list, so they can be added or removed while a
 * notification runs.
 */
package unique.packagename.util.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the connectivity broadcasts while started and tells its listeners when the device is
 * connected anew (or got a new address) and when it lost the connection.
 */
public class NetworkState {

    /**
     * Public, so callers add and remove listeners directly; iteration in notifyConnectivityChanged
     * works on a snapshot, so a listener may unregister itself during its callback.
     */
    public final List<ConnectivityListener> listeners = new CopyOnWriteArrayList<ConnectivityListener>();
    NetworkInfo previousNetworkInfo;
    String previousIp;
    private final Context context;
    private ConnectionReceiver receiver;

    public NetworkState(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        if (receiver == null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Recorded before the receiver is registered, so the baseline is in place when the
            // first broadcast arrives.
            previousNetworkInfo = cm.getActiveNetworkInfo();
            previousIp = getIpAddress();
            receiver = new ConnectionReceiver(this, (byte) 0);
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so a later start registers a new receiver; the null check also keeps
            // unregisterReceiver from being called twice, which would throw for a receiver no
            // longer registered.
            receiver = null;
        }
    }

    void notifyConnectivityChanged(boolean connected) {
        // Listeners are called in the order they were added; an exception from one stops the rest.
        for (ConnectivityListener listener : listeners) {
            listener.onConnectivityChanged(connected);
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null.
     */
    public static String getIpAddress() {
        try {
            // getNetworkInterfaces can return null when there are none, which makes
            // Collections.list throw; the catch turns that and any SocketException into null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, and interfaces are taken in the order the system
                    // lists them, so with several up the first listed wins.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
