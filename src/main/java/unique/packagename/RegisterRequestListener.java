/*
 * Answers register requests by recording in VippieApplication whether the request is an automatic
 * re-register, then starting the service helper with 10000L. Any exception is logged as a warning
 * and dropped.
 */
package unique.packagename;

import com.jalvatra.log.Log2;

import unique.packagename.util.RegisterCallback;

/**
 * handles register requests
 */
final class RegisterRequestListener implements RegisterCallback {

    RegisterRequestListener() {
        super();
    }

    @Override
    public final void onRegisterRequest(boolean isAutoReregister) {
        try {
            Log2.debug();
            VippieApplication.setRegistering(isAutoReregister);
            VippieApplication.serviceHelper.start(10000L);
        } catch (Exception e) {
            new StringBuilder("VippieApplication onRegisterRequest error: ").append(e);
            Log2.warning();
        }
    }
}
