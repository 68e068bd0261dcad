/*
 * Picks one screen-lock strategy when constructed and forwards proximity lock requests to it. If
 * reflection finds all the hidden PowerManager members, it uses ProximityWakeLock. Otherwise it
 * uses WakeLockScreenLock from API 21, or NoOpScreenLock on older systems.
 */
package unique.packagename.dialer;

import android.content.Context;
import android.os.Build;

import com.jalvatra.log.Log2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ProximityScreenHelper {

	public ProximityScreenHelper(Context context) {
		this.context = context;

		final Field proximityScreenOffField = ProximityWakeLock.getProximityScreenOffField();
		final Field waitForProximityNegativeField = ProximityWakeLock.getWaitForProximityNegativeField();
		final Method releaseMethod = ProximityWakeLock.getReleaseMethod();

		final boolean allValid = proximityScreenOffField != null
				&& waitForProximityNegativeField != null
				&& releaseMethod != null;
		if (allValid) {
			// proximity wakelock available
			Log2.debug();
			screenLock = new ProximityWakeLock(this.context);
		} else {
			// API 21 made the proximity wake lock constant public in PowerManager.
			if (Build.VERSION.SDK_INT >= 21) {
				Log2.debug();
				screenLock = new WakeLockScreenLock(this.context);
			} else {
			screenLock = new NoOpScreenLock();
			}
		}
	}

	public void setProximityLocked(boolean locked) {
		screenLock.setHeld(locked);
	}

	private ScreenLock2 screenLock;
	private Context context;
}
