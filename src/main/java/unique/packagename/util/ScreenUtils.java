/*
 * Helpers for showing an activity over the lock screen. wakeUpScreen turns the screen on and sets
 * window flags so the activity appears when the device is locked, turns and keeps the screen on,
 * and runs full screen. isKeyguardLocked returns false if the query throws.
 */
package unique.packagename.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

public final class ScreenUtils {

	public static void wakeUpScreen(final Activity activity) {

		final PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

		// The wake lock times out after 500 ms by itself; after that, the window flags keep the
		// screen on.
		wl.acquire(500);

		final Window window = activity.getWindow();

		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static boolean isKeyguardLocked(Activity context) {
		boolean result = false;

		try {
			result = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		} catch (Exception e) {
		}

		return result;
	}
}
