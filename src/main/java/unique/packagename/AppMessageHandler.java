package unique.packagename;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipException;

/**
 * handler for secondary thread, used for managing stack life cycle
 */
final class AppMessageHandler extends Handler {

    /**
     * constant for starting sip
     */
    public static final int START_SIP = 1;
    /**
     * constant for stopping sip
     */
    public static final int STOP_SIP = 0;
    /**
     * constant for registering when ready
     */
    public static final int REGISTER_SIP = 2;

    /**
     * creates this object on given looper
     * @param looper looper to proceed messages on
     */
    public AppMessageHandler(Looper looper) {
        // Messages run on the given looper, not on the thread that created the handler.
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages 3 to 5 run unregister, disconnect and unregisterAll; SIP exceptions are logged
        // and not rethrown.
        super.handleMessage(msg);
        switch (msg.what) {
            case STOP_SIP:
                VippieApplication.startSip(false);
                break;

            case START_SIP:
                VippieApplication.startSip(true);
                break;

            case REGISTER_SIP:
                VippieApplication.registerIfReady();
                break;

            case 3:
                try {
                    VippieApplication.getSipManager().unregister();
                } catch (SipException se) {
                    Log2.info("Error while unregistering", se);
                }
                break;

            case 4:
                VippieApplication.disconnectSip();
                break;

            case 5:
                try {
                    VippieApplication.getSipManager().unregisterAll();
                } catch (SipException se) {
                    Log2.info("Error while unregistering", se);
                }
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
