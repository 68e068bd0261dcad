/*
 * Wraps a single-thread ExecutorService so SIP tasks run strictly in submission order.
 */
package unique.packagename.service;

import com.jalvatra.log.Log2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unique.packagename.sip.SipManager;

/** Runs SIP work one task at a time, off the main thread. */
public final class SipServiceExecutor {

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void execute(final SipServiceTask task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The service is looked up when the task runs, not when it is queued, and any
					// exception is logged so later tasks still run.
					task.run(SipManager.getService());
				} catch (Exception e) {
					Log2.warning("SipServiceExecutor task failed", e);
				}
			}
		});
	}
}
