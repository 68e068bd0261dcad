/*
 * Ties a FinishReceiver to one activity. register stores the activity and subscribes the receiver
 * to the local FINISH broadcast, and unregister detaches it. Both do nothing when the overridable
 * shouldRegisterReceiver returns false. The receiver reads the stored activity, so register must
 * run before a broadcast can arrive.
 */
package unique.packagename;

import android.app.Activity;
import android.content.IntentFilter;

import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.log.Log2;

/**
 * registers a receiver that finishes the activity on the FINISH action.
 */
public class ActivityReceiverRegistrar {

    /**
     * Package-visible so FinishReceiver can finish it; null until register is called.
     */
    Activity activity;
    private final FinishReceiver receiver = new FinishReceiver(this);

    public final void register(Activity activity) {
        this.activity = activity;
        if (shouldRegisterReceiver())
            try {
                IntentFilter filter = new IntentFilter("unique.packagename.FINISH");
                SipRTCClient.registerLocalReceiver(this.activity, this.receiver, filter);
            } catch (Exception localException) {
                Log2.warning();
            }
    }

    public final void unregister() {
        if (shouldRegisterReceiver())
            try {
                activity.unregisterReceiver(this.receiver);
            } catch (Exception localException) {
                Log2.warning();
            }
    }

    protected boolean shouldRegisterReceiver() {
        return true;
    }
}
