/*
 * Keeps one pending retry Runnable on the main looper; scheduling replaces it and cancelRetry
 * drops it. When it fires, the current callback is asked with isAutoReregister true; if no
 * callback is set, the retry is lost.
 */
package unique.packagename.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Schedules the retries of a failed SIP registration: after a delay its callback is asked to
 * register again. Pausing drops the pending retry.
 */
public class SessionManager {

	/**
	 * Wait before the retry that follows a failure reported with notifyRegistrationFailed.
	 */
	private static final long FAILURE_RETRY_MS = 30000L;

	private final Handler handler;
	private RegisterCallback callback;

	private final Runnable registerRequest = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				callback.onRegisterRequest(true);
			}
		}
	};

	public SessionManager(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setCallback(RegisterCallback callback) {
		this.callback = callback;
	}

	/**
	 * Pauses: the pending retry, if any, is dropped.
	 */
	public void cancelRetry() {
		handler.removeCallbacks(registerRequest);
	}

	/**
	 * Asks for a registration after the delay, replacing a pending one.
	 */
	public void scheduleRegister(long delayMs) {
		// notifyRegistrationFailed at 0 s then scheduleRegister(5000) at 10 s gives one request
		// only, at 15 s.
		handler.removeCallbacks(registerRequest);
		handler.postDelayed(registerRequest, delayMs);
	}

	public void notifyRegistrationFailed() {
		scheduleRegister(FAILURE_RETRY_MS);
	}
}
