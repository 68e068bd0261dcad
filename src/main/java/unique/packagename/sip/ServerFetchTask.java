/*
 * Runs the blocking server-list download on its own thread and reports the outcome through the
 * callback the caller sets before start.
 */
package unique.packagename.sip;

import unique.packagename.net.CallbackThread;

final class ServerFetchTask extends CallbackThread {

    final SipServersManager manager;

    ServerFetchTask(final SipServersManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void run() {
        final Boolean result = manager.fetchServerList();
        callback.onComplete(result);
    }
}
