/*
 * Subscribes to or unsubscribes from the user's own presence list and records the outcome in the
 * manager's subscribed flag. It compares the wanted state with that flag first, so a request
 * matching the current state is logged and skipped. Tasks normally run on the manager's executor,
 * but stop runs its unsubscribe directly.
 */
package unique.packagename.presence;

import android.util.Log;

import com.jalvatra.settings.AccountSettings;

import unique.packagename.VippieApplication;
import unique.packagename.service.SipService;
import unique.packagename.sip.SipManager;

final class PresenceSubscribeTask implements Runnable {
    final PresenceManager manager;
    private boolean subscribe;

    public PresenceSubscribeTask(PresenceManager manager, boolean subscribe) {
        this.manager = manager;
        this.subscribe = subscribe;
    }

    @Override
    public final void run() {
        AccountSettings settings = VippieApplication.getSettings();
        // For user 100 on server host, this gives sip:100@host.
        String selfUri = String.format("sip:%s@%s", settings.getUsername(), settings.getSipServer());
        if (subscribe) {
            String.format("RlmiPresenceManager subscribing for presence list: %s", selfUri);
            if (subscribe != manager.subscribed) {
                manager.pendingCount = 0;
                try {
                    SipManager.getService().subscribePresenceList(selfUri);
                    // subscribed is set only after the call returns, so a failed subscribe leaves
                    // it false and a later task tries again.
                    manager.subscribed = subscribe;
                } catch (Exception e) {
                    Log.w("Rlmi", "Error while subscribing for presence list", e);
                }
            } else {
                Log.w("Rlmi", "RlmiPresenceManager subscribe skipped - already subscribed");
            }
        } else {
            String.format("RlmiPresenceManager unsubscribing from presence list: %s", selfUri);
            if(subscribe != manager.subscribed) {
                try {
                    SipService.unsubscribePresenceList(selfUri);
                    // On failure subscribed stays true, so a later resubscribe message from the
                    // manager's handler still acts.
                    manager.subscribed = subscribe;
                } catch (Exception e) {
                    Log.w("Rlmi", "Error while unsubscribing from presence list", e);
                }
            } else {
                Log.w("Rlmi", "RlmiPresenceManager unsubscribe skipped - already unsubscribed");
            }
        }
    }

}
