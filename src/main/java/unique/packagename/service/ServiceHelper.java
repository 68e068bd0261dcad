/*
 * Pairs a timed partial wake lock with scheduling work on the application; start acquires and
 * schedules, release drops the lock early.
 */
package unique.packagename.service;

import android.content.Context;
import android.os.PowerManager;

import unique.packagename.VippieApplication;

/**
 * Keeps the CPU awake while a registration requested by the session manager runs, and queues that
 * registration on the application's handler thread.
 */
public class ServiceHelper {

	private final PowerManager.WakeLock wakeLock;

	public ServiceHelper(Context context) {
		wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ServiceHelper.class.getName());
		// Not reference counted: repeated start calls do not stack, and one release frees the lock
		// however often it was acquired.
		wakeLock.setReferenceCounted(false);
	}

	/**
	 * The wake lock is released by itself after timeoutMs.
	 */
	public void start(long timeoutMs) {
		wakeLock.acquire(timeoutMs);
		VippieApplication.scheduleDelayedMessage();
	}

	/**
	 * Stops: a wake lock still held is released.
	 */
	public void release() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
