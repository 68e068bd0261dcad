/*
 * Runs on the Looper its RegistrationHandler was created on and turns each delayed what-1 message
 * from scheduleRetry into a StatusCheckTask on a new thread, which keeps the network call off that
 * Looper.
 */
package unique.packagename.registration.number;

import android.os.Handler;
import android.os.Message;

/**
 * Handles test messages
 */
final class RetryHandler extends Handler {
    final RegistrationHandler owner;

    RetryHandler(RegistrationHandler registrationHandler) {
        owner = registrationHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // obj is the RegistrationTestCallback that scheduleRetry attached to the message.
                OnNumberStateListener callback = (OnNumberStateListener) msg.obj;
                CallbackHolder holder = new CallbackHolder(callback);
                new Thread(new StatusCheckTask(this, holder)).start();
                break;

            default:
                break;
        }
    }

}
