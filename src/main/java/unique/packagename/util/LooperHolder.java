package unique.packagename.util;

import android.os.Looper;

/**
 * Holder of a single thread handled looper. Uses {@link LooperThread} as a worker thread when needed.
 */
public final class LooperHolder {

	LooperThread looperThread;

	/**
	 * Synchronized, so only one worker thread is ever started. Blocks until that thread's looper
	 * exists.
	 */
	public final synchronized Looper getLooper() {

		if (looperThread == null) {

			looperThread = new LooperThread();

			looperThread.start();

		}

		return looperThread.awaitLooper();
	}

}
