/*
 * Static helpers shared by the SIP tests: one brings up a registered, launched app with SipService
 * running, and one repeats StandIns.until for conditions that need more real time.
 */
package unique.packagename.sip;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import unique.packagename.StandIns;
import unique.packagename.stub.webapi.WebApiServer;

/** What the SIP service tests share: a registered, started app, and waits in real time. */
final class SipTests {

    private SipTests() {
    }

    /** A registered user's app, started and registered over SipService and the PJSIP stand-in. */
    static WebApiServer.Account registered(String number) throws Exception {
        WebApiServer.Account me = StandIns.registeredUser(number);
        StandIns.launch();
        StandIns.sipService();
        assertTrue("registered", eventually(SipManager.getInstance()::isRegistered));
        return me;
    }

    /** Longer than StandIns.until: the app's own threads may need real time on a loaded machine. */
    static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        // At most five rounds, ending early once the condition holds; the final call returns the
        // state at the moment of return.
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            StandIns.until(condition);
        }
        return condition.getAsBoolean();
    }
}
