/*
 * Follows one SIP registration life cycle with PJSIPWrapper answering for the server. Its
 * registrationCode decides what each register gets back, and a connectivity broadcast makes the
 * app register again. The state is read through SipManager, through the ticker of notification id
 * 1, and through the avatar status icon on the tabs screen. The Exit entry must make SipService
 * stop itself. The test then waits until PjsipManager reports the stack released and the account
 * unregistered.
 */
package unique.packagename.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipAccount;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.service.SipService;
import unique.packagename.service.sip.PjsipManager;

/** The started app registers over SipService and PJSIP, retries a refusal, follows the network, stops on exit. */
@RunWith(RobolectricTestRunner.class)
public class SipRegistrationTest {

    @Test
    public void registersRetriesReregistersAndStops() throws Exception {
        // The first server entry is replaced so that its prefix "7" leads to sip.example.
        StandIns.start().sipServers.set(0, new String[] {"7", "sip.example"});
        StandIns.registeredUser("48501234567");
        // Set before launch so the started app already sees the preference.
        VippieApplication.getSettings().getPreferenceStore().setBoolean("settings_key_show_registration_icon", true);
        Activity tabs = StandIns.launch();
        ServiceController<SipService> service = StandIns.sipService();
        SipAccount sip = SipManager.getInstance();
        assertTrue("registered", StandIns.until(sip::isRegistered));
        assertEquals("Account registered", statusNotification());
        // The result of this wait is not used; the assertion on the next line checks the icon.
        StandIns.until(() -> icon(tabs) == R.drawable.presence_online);
        assertEquals(R.drawable.presence_online, icon(tabs));

        // The server refuses (wrong credentials) on a network change: not registered, then retried.
        PJSIPWrapper.registrationCode = 403;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // getRegistrationStatus holds the SIP answer code, here the 403 from the wrapper.
        assertTrue("refused", StandIns.until(() -> sip.getRegistrationStatus() == 403));
        assertEquals("Account not registered", statusNotification());
        assertEquals(R.drawable.presence_offline, icon(tabs));
        PJSIPWrapper.registrationCode = 200;
        // Two full waits are allowed for the retry, since the second until runs only if the first
        // one times out.
        assertTrue("retried", StandIns.until(sip::isRegistered) || StandIns.until(sip::isRegistered));
        // The network change also asked for the server list again: its answer re-registers, and that
        // registration's state must land before Exit, so wait for both.
        assertTrue(StandIns.until(() -> !SipManager.getInstance().getTurnConfig().fetching));
        // A fixed real-time pause gives the registration triggered by the server list answer time
        // to start before it is checked.
        Thread.sleep(1500);
        assertTrue(StandIns.until(sip::isRegistered));

        // Exit: unregistered, the service stops itself and releases the stack.
        tabs.findViewById(R.id.more_exit_click_receiver).performClick();
        // isStoppedBySelf is true only once the service has called stopSelf, not when the test
        // stops it.
        assertTrue(StandIns.until(() -> Shadows.shadowOf(service.get()).isStoppedBySelf()));
        service.destroy();
        // The release runs on the SIP executor thread: give a loaded machine real time too.
        for (int i = 0; i < 20 && PjsipManager.isInitialized(); i++) {
            StandIns.until(() -> !PjsipManager.isInitialized());
        }
        assertFalse(PjsipManager.isInitialized());
        assertFalse(sip.isRegistered());
    }

    /**
     * Returns the ticker text of notification id 1, or null while none is posted.
     */
    private static String statusNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = Shadows.shadowOf(nm).getNotification(1);
        return n == null ? null : String.valueOf(n.tickerText);
    }

    /**
     * Returns the resource id the status drawable was created from, so it can be compared with
     * R.drawable values.
     */
    private static int icon(Activity tabs) {
        ImageView icon = tabs.findViewById(R.id.avatar_status_icon);
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
