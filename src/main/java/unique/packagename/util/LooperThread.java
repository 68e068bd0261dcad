/*
 * Thread that prepares and runs a Looper. awaitLooper blocks, ignoring interrupts, until run()
 * publishes the looper under this thread's lock and notifies the waiters.
 */
package unique.packagename.util;

import android.os.Looper;

final class LooperThread extends Thread {

	Looper looper;

	@Override
	public final void run() {

		Looper.prepare();

		synchronized (this) {

			this.looper = Looper.myLooper();

			this.notifyAll();

		}

		Looper.loop();

	}

	public final synchronized Looper awaitLooper() {

		while (this.looper == null) {

			try {

				this.wait();

			} catch (InterruptedException ex) { }

		}

		return this.looper;
	}
}
