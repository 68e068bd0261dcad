package unique.packagename;

import android.os.Handler;

import unique.packagename.util.LooperHolder;

/**
 * handles operations on (secondary) thread that is handler
 */
final class HandlerHolder {

    /**
     * secondary thread handler
     */
    private Handler handler;

    /**
     * The handler is created lazily; see getHandler.
     */
    HandlerHolder() {
        super();
    }

    /**
     * notifies handler that we are in foreground
     * @param foreground is in foreground
     */
    public final void sendForegroundMessage(boolean foreground) {

        // Foreground starts the SIP stack on the secondary thread; background stops it.
        if (foreground)
            getHandler().sendEmptyMessage(AppMessageHandler.START_SIP);
        else
            getHandler().sendEmptyMessage(AppMessageHandler.STOP_SIP);
    }

    /**
     * lazy getter for handler
     * @return the handler for this class
     */
    final synchronized Handler getHandler() {

        if (this.handler == null) {
            LooperHolder h = new LooperHolder();
            handler = new AppMessageHandler(h.getLooper());
        }

        return this.handler;
    }
}
