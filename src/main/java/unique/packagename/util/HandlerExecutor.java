/*
 * Lazily starts one HandlerThread and posts every task to its looper, so tasks run serially off
 * the main thread. start must run before execute or postTagged, since handler is null until then.
 * Event waits sit in a synchronized map until notifyEvent releases them onto the same thread.
 */
package unique.packagename.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs tasks one after another on its own looper thread. A tagged task replaces the pending one
 * with the same tag; tasks can also wait for a named event.
 */
public class HandlerExecutor implements Executor {

	public Handler handler;
	private final Map<String, List<Runnable>> waiting = new HashMap<String, List<Runnable>>();

	public synchronized void start() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("HandlerExecutor");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	@Override
	public void execute(Runnable task) {
		handler.post(task);
	}

	public void postTagged(String tag, long delayMs, Runnable task) {
		// The tag is the message token, matched by reference, so pass the same String instance; a
		// null tag would remove every pending task. postTagged("t", 500, a) then postTagged("t",
		// 100, b) runs only b.
		handler.removeCallbacksAndMessages(tag);
		handler.postAtTime(task, tag, SystemClock.uptimeMillis() + delayMs);
	}

	/**
	 * Runs the task once, when notifyEvent is next called with the tag.
	 */
	public void runOnEvent(String tag, Runnable task) {
		synchronized (waiting) {
			List<Runnable> tasks = waiting.get(tag);
			if (tasks == null) {
				tasks = new ArrayList<Runnable>();
				waiting.put(tag, tasks);
			}
			tasks.add(task);
		}
	}

	public void notifyEvent(String tag) {
		List<Runnable> tasks;
		synchronized (waiting) {
			// Removed under the lock but posted outside it; tasks added after this wait for the
			// next notify, and an event with no waiters is simply forgotten.
			tasks = waiting.remove(tag);
		}
		if (tasks != null) {
			for (Runnable task : tasks) {
				execute(task);
			}
		}
	}
}
