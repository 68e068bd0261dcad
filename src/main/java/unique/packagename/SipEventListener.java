/*
 * Reacts to SIP manager callbacks by driving registration through VippieApplication. Losing
 * registration queues a single REGISTER_SIP message on the secondary handler when a new register
 * is possible. A registration state change with code 200 marks success; other non-zero codes back
 * off and retry through delayRegistration, or report failure to the session manager.
 * Unregistering, registration failure and state changes whose two ids differ also refresh the
 * registration notification.
 */
package unique.packagename;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipListener;

import unique.packagename.util.Notifications;

/**
 * listens to sip manager events
 */
final class SipEventListener implements SipListener {

    SipEventListener() {
        super();
    }

    @Override
    public final void onConnected() {
        Log2.info();
    }

    @Override
    public final void onEvent() {
    }

    @Override
    public final void onUnregistered() {
        Log2.debug();
        if (VippieApplication.isRegisterPossible()) {
            Log2.debug();
            HandlerHolder handlerHolder = VippieApplication.handlerThread;
            // Removing any pending REGISTER_SIP first keeps at most one register request queued,
            // so repeated unregister events do not stack up.
            handlerHolder.getHandler().removeMessages(AppMessageHandler.REGISTER_SIP);
            handlerHolder.getHandler().sendEmptyMessage(AppMessageHandler.REGISTER_SIP);
        }

        Notifications.showRegistrationNotification(VippieApplication.context);

    }

    @Override
    public final void onError() {
        Log2.warning();
    }

    @Override
    public final void onRegistrationFailed() {
        Log2.verbose();
        Notifications.showRegistrationNotification(VippieApplication.context);
    }

    @Override
    public final void onRegistrationStateChanged(int resourceId, int messageId) {
        switch (resourceId) {
            // Code 200 counts as success: registration is marked succeeded, the session manager is
            // paused and the dialog is closed.
            case 200:
                VippieApplication.onRegistrationSucceeded();
                VippieApplication.pauseSessionManager();
                VippieApplication.cancelDialog();
                break;

            default:
                // Code zero is ignored, with no retry and no failure report.
                if (resourceId != 0) {
                    boolean internet = VippieApplication.isInternetAvailable();

                    String.format("AutoReregister enabled: %b " + "internet: %b " + "invalidRegAttempts: %d",
                            VippieApplication.created, internet, VippieApplication.counter);
                    Log2.debug();

                    // Retries only when created is set and internet is available; otherwise, if a
                    // session manager exists, it is told that registration failed.
                    if (VippieApplication.created && internet) {
                        VippieApplication.counter++;
                        // Backoff: the first five failed attempts retry after 5 seconds, later
                        // ones after 30 seconds; a successful registration resets the counter.
                        int waitInterval =
                                (VippieApplication.counter <= 5) ?
                                        5000 :
                                        30000;

                        Log2.debug();

                        VippieApplication.pauseSessionManager();
                        VippieApplication.delayRegistration(waitInterval);
                    } else if (VippieApplication.sessionManager != null) {
                        VippieApplication.sessionManager.notifyRegistrationFailed();
                    }
                }
                break;
        }
        // When the two ids match, no notification is shown; for example, 200 and 200 shows
        // nothing.
        if (messageId != resourceId) {
            Notifications.showRegistrationNotification(VippieApplication.context);
        }
    }
}
