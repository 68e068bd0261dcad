/*
 * Builds Main from a dial intent and checks that it forwards the same action to the tabs screen.
 * It then builds the tabs screen from that very intent and checks that, after registration, it
 * starts the call screen with a SIP uri. Each activity's started intents are read back through its
 * Robolectric shadow.
 */
package unique.packagename.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.jalvatra.sip.SipUri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import unique.packagename.Main;
import unique.packagename.StandIns;
import unique.packagename.calling.CallActivity;
import unique.packagename.sip.SipManager;
import unique.packagename.tabs.TabsFragmentActivity;

/** A native dial given to Main reaches the tabs, waits for the registration and becomes an app call. */
@RunWith(RobolectricTestRunner.class)
public class CallInterceptorTest {

    @Test
    public void dialIntentBecomesAppCallOnceRegistered() throws Exception {
        // The servers and the user are set before any activity is built, so both are in place when
        // Main starts.
        StandIns.start().sipServers.set(0, new String[] {"7", "sip.example"});
        StandIns.registeredUser("48501234567");

        Activity main = Robolectric.buildActivity(Main.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+48221234567"))).setup().get();
        Intent toTabs = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TabsFragmentActivity.class.getName(), toTabs.getComponent().getClassName());
        assertEquals(Intent.ACTION_DIAL, toTabs.getAction());
        TabsFragmentActivity tabs = Robolectric.buildActivity(TabsFragmentActivity.class, toTabs).setup().get();

        StandIns.sipService();
        assertTrue("registered", StandIns.until(SipManager.getInstance()::isRegistered));
        // Peek leaves the intent queued while the condition is polled, and the get on the next
        // line then takes it off.
        assertTrue(StandIns.until(() -> Shadows.shadowOf(tabs).peekNextStartedActivity() != null));
        Intent call = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        SipUri uri = call.getParcelableExtra("EXTRA_CALL_URI");
        assertNotNull(uri);
        // For tel:+48221234567, only the user's start and its last nine digits are checked;
        // whatever lies between is not.
        assertTrue(uri.user, uri.user.startsWith("int") && uri.user.endsWith("221234567"));
    }
}
