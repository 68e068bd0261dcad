/*
 * Holds a proximity wake lock built from PowerManager members found by reflection: the screen-off
 * flag, the wait-for-negative flag and release(int). The constructor reads both flags and creates
 * the lock. setHeld acquires it once and releases it through the reflected method, passing the
 * wait flag. The flags, method and lock are static, so all instances share them, and each new
 * constructor call replaces the lock.
 */
package unique.packagename.dialer;

import android.content.Context;
import android.os.PowerManager;

import com.jalvatra.log.Log2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class ProximityWakeLock implements ScreenLock2 {

    public ProximityWakeLock(Context context) {
        this.context = context;

        Field field = getProximityScreenOffField();
        if (field != null) {
            try {
                // The field is static, so getInt ignores its argument. If reading fails, the flag
                // keeps its previous static value, 0 at first, and the lock is still created with
                // it.
                proximityScreenOffFlag = field.getInt(PowerManager.class);
                String str = String.format("PROXIMITY_SCREEN_OFF_WAKE_LOCK = %d",
                        proximityScreenOffFlag);
                Log2.verbose();
            } catch (Exception e) {
                new StringBuilder("Error while reading flag value: ").append(e);
                Log2.warning();
            }
        }

        field = getWaitForProximityNegativeField();
        if (field != null) {
            try {
                waitForProximityNegativeFlag = field.getInt(PowerManager.class);
                String str = String.format("WAIT_FOR_PROXIMITY_NEGATIVE = %d",
                        waitForProximityNegativeFlag);
                Log2.verbose();
            } catch (Exception e) {
                new StringBuilder("Error while reading flag value: ").append(e);
                Log2.warning();
            }
        }
        // Stored for setHeld, which calls it as release(waitForProximityNegativeFlag).
        releaseMethod = getReleaseMethod();

        PowerManager powerManager = (PowerManager) this.context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(proximityScreenOffFlag, "Vippie");
    }

    @Override
    public final void setHeld(boolean held) {
        // Both acquire and release are guarded by isHeld, so repeated calls with the same value do
        // nothing.
        if (held) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock.isHeld()) {
                try {
                    // Any failure of the reflected call, including a null method, is caught and
                    // only logged, which leaves the lock held.
                    releaseMethod.invoke(wakeLock, waitForProximityNegativeFlag);
                } catch (Exception e) {
                    new StringBuilder("Error while releasing proximity wakelock: ").append(e);
                    Log2.error();
                }
            }
        }
    }

    // obtain a proximity wakelock flag using reflection
    static Field getProximityScreenOffField() {
        Field proximityScreenOffField = null;
        try {
            // getDeclaredField searches PowerManager itself. A missing field is logged and yields
            // null, which ProximityScreenHelper reads as "use another lock".
            proximityScreenOffField = PowerManager.class
                    .getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
        } catch (Exception e) {
            new StringBuilder("PROXIMITY_SCREEN_OFF_WAKE_LOCK obtain error: ").append(e);
            Log2.warning();
        }
        return proximityScreenOffField;
    }

    static Field getWaitForProximityNegativeField() {
        Field waitForProximityNegativeField = null;
        try {
            waitForProximityNegativeField = PowerManager.class
                    .getDeclaredField("WAIT_FOR_PROXIMITY_NEGATIVE");
        } catch (Exception e) {
            new StringBuilder("WAIT_FOR_PROXIMITY_NEGATIVE obtain error: ").append(e);
            Log2.warning();
        }
        return waitForProximityNegativeField;
    }

    static Method getReleaseMethod() {
        Method releaseMethod = null;
        try {
            // getMethod finds only a public release method taking one int.
            releaseMethod = PowerManager.WakeLock.class.getMethod("release", int.class);
        } catch (Exception e) {
            new StringBuilder("release method obtain error: ").append(e);
            Log2.warning();
        }
        return releaseMethod;
    }

    private Context context;
    private static int proximityScreenOffFlag;
    private static int waitForProximityNegativeFlag;
    private static java.lang.reflect.Method releaseMethod;
    private static PowerManager.WakeLock wakeLock;

}
