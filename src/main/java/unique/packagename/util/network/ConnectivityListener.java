/*
 * Callback that receives whether the device is connected after a connectivity change.
 */
package unique.packagename.util.network;

public interface ConnectivityListener {

    void onConnectivityChanged(boolean connected);
}
