/*
 * Holds a proximity screen-off wake lock through the public PowerManager constant. setHeld(true)
 * creates and acquires a lock only when none exists. setHeld(false) releases it and clears the
 * static field, which all instances share.
 */
package unique.packagename.dialer;

import android.content.Context;
import android.os.PowerManager;

import com.jalvatra.log.Log2;

final class WakeLockScreenLock implements ScreenLock2 {

    public WakeLockScreenLock(Context context) {
        this.context = context;
    }

    @Override
    public final void setHeld(boolean held) {
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        if (held) {
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Vippie");
                wakeLock.acquire();
                Log2.verbose();
            }
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    private Context context;
    private static PowerManager.WakeLock wakeLock;
}
