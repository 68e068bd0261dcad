/*
 * Checks how the started app picks its SIP server from the prefix list served by WebApiServer,
 * keeps that list in a file, and restarts SIP when the TURN server changes. Three prefixes and a
 * TURN host are set before launch, and a SipManager listener records the stop and registration
 * callbacks. The picked servers are read through AccountSettings and
 * SipServersManager.getServerForNumber. The restart is followed through the broadcasts and started
 * services that Robolectric recorded on the application. Last, the server's list and the in-memory
 * list are both emptied, so the closing lookup can only be answered from the cached file.
 */
package unique.packagename.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unique.packagename.sip.SipTests.eventually;

import android.app.Application;
import android.content.Intent;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.sip.SipListener;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.service.SipService;
import unique.packagename.stub.webapi.WebApiServer;

/** The started app fetches the SIP servers, takes the longest prefix, caches the list, restarts SIP for a new TURN. */
@RunWith(RobolectricTestRunner.class)
public class SipBalancingTest {

    @Test
    public void balancingTakesTheLongestPrefixCachesTheListAndRestartsSipOnTurnChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebApiServer server = StandIns.start();
        // Cleared so that only the three entries below can match.
        server.sipServers.clear();
        // The empty prefix matches every number and serves as the fallback; 48600999888 matches
        // only this entry, so it gets any.example.
        server.sipServers.add(new String[] {"", "any.example"});
        server.sipServers.add(new String[] {"7", "seven.example"});
        // The longest matching prefix wins: 7123456 matches "" and "7" but not "70", so it gets
        // seven.example, while a login starting with 70 gets sip.example.
        server.sipServers.add(new String[] {"70", "sip.example"});
        server.turnServer = "turn.example";
        StandIns.registeredUser("48501234567");
        // A copy-on-write list, because the callbacks may run on the SIP thread while the test
        // thread reads the list.
        List<String> reported = new CopyOnWriteArrayList<>();
        // The listener is added before launch so that callbacks from the first start are recorded
        // too.
        SipManager.getInstance().addListener(new SipListener() {
            @Override
            public void onStopped() {
                reported.add("stopped");
            }

            @Override
            public void onRegistering() {
                reported.add("registering");
            }
        });
        StandIns.launch();
        AccountSettings settings = VippieApplication.getSettings();
        // The user's login (70...) takes the longest prefix; other numbers theirs, or the empty one.
        assertTrue(eventually(() -> "sip.example".equals(settings.getSipServer())));
        assertEquals("seven.example", SipServersManager.getServerForNumber("7123456"));
        assertEquals("any.example", SipServersManager.getServerForNumber("48600999888"));
        assertEquals("", SipServersManager.getServerForNumber(""));
        // The new TURN server is saved and SIP restarts with it: stopped, then started again.
        assertTrue(eventually(() -> "turn.example:3478".equals(settings.getTurnServer())));
        assertTrue(settings.isTurnEnabled());
        // The stop request is looked for among the application's broadcasts, by the action of the
        // intent SipService builds for stopping.
        assertTrue(eventually(() -> sent(app, SipService.createStopIntent().getAction())));
        // On a loaded machine the first start may still be on its way when the stop is sent: wait for it too.
        assertTrue(eventually(() -> Shadows.shadowOf(app).peekNextStartedService() != null));
        // Each peek-and-get pair waits for a started-service intent and then drains it, so the
        // next peek can only see a later start; the test needs at least three starts in all.
        Shadows.shadowOf(app).getNextStartedService();
        assertTrue(eventually(() -> Shadows.shadowOf(app).peekNextStartedService() != null));
        // SIP starts again on the app's SIP thread, after what the stop queued there: the stopped
        // service was asked for no registration (the app's listener was removed first, as on Exit).
        Shadows.shadowOf(app).getNextStartedService();
        assertTrue(eventually(() -> Shadows.shadowOf(app).peekNextStartedService() != null));
        // The last callback must be onStopped, so no registration was reported after the stop.
        assertEquals("stopped", reported.get(reported.size() - 1));

        // The list is kept in its file: a start woken by a push reads it there instead of asking the server.
        assertTrue(new String(Files.readAllBytes(app.getFileStreamPath("vservlist").toPath())).contains("seven.example"));
        server.sipServers.clear();
        // SipServersManager.servers is the in-memory list; with it and the server's list empty,
        // init2(true) can only get seven.example back from the vservlist file.
        SipServersManager.servers.clear();
        SipManager.getInstance().getTurnConfig().init2(true);
        assertEquals("seven.example", SipServersManager.getServerForNumber("7123456"));
    }

    /**
     * Scans every broadcast recorded since the test began and returns true on the first one with
     * the given action; it removes nothing, so repeated calls see the same intents.
     */
    private static boolean sent(Application app, String action) {
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
