/*
 * Lazily creates one shared SipServiceExecutor under a class lock, so every SipService instance
 * queues onto the same thread.
 */
package unique.packagename.service;

/** The one SIP executor of the process. */
public final class SipExecutorProvider {

	private static SipServiceExecutor executor;

	private SipExecutorProvider() {
	}

	public static synchronized SipServiceExecutor getExecutor() {
		if (executor == null) {
			executor = new SipServiceExecutor();
		}
		return executor;
	}
}
