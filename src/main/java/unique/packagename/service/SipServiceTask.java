/*
 * Each task is run once by SipServiceExecutor.execute, on its worker thread.
 */
package unique.packagename.service;

/** Work run on the SIP executor with the bound service (null while unbound). */
public interface SipServiceTask {

	void run(SipService service);
}
