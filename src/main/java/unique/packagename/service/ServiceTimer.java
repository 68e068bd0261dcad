/*
 * Single-shot timer backed by a main-looper Handler, so the task always runs on the UI thread.
 */
package unique.packagename.service;

import android.os.Handler;
import android.os.Looper;

/** Runs its task once after the delay given to schedule; scheduling again replaces the wait. */
public final class ServiceTimer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;

	public ServiceTimer(Runnable task) {
		this.task = task;
	}

	public void schedule(long delayMillis) {
		// Removing first keeps at most one pending run: schedule(5000) then schedule(1000) runs
		// the task once, after 1 s.
		handler.removeCallbacks(task);
		handler.postDelayed(task, delayMillis);
	}

	public void cancel() {
		handler.removeCallbacks(task);
	}
}
