/*
 * Walks through the More drawer of the tabs screen for a registered user. After launch the test
 * turns on Robolectric's check on receiver export flags and opens HelpActivity through
 * MoreDrawer.open, so that a second screen is alive. It then clicks each drawer entry and compares
 * the next activity intent recorded on the tabs screen with the expected class. Exit is clicked
 * last, and both the tabs screen and the other screen must be finishing.
 */
package unique.packagename.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.northeastvoip.ocy.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.AppStartTest;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.dialer.HelpActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.search.UserAddActivity;
import unique.packagename.features.tellfriend.TellFriendActivity;
import unique.packagename.settings.SettingsActivity;

/** Each entry of the More drawer opens its screen; Exit shuts the app down and finishes every screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreDrawerTest {

    @After
    public void stopCheckingExportFlags() {
        // System properties hold for the whole JVM, so the check is switched off after each test
        // to keep it out of later ones.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndExitFinishesAll() throws Exception {
        StandIns.registeredUser("48501234567");
        TabsFragmentActivity tabs = (TabsFragmentActivity) AppStartTest.launch();
        // Robolectric refuses, as a device does at the manifest's targetSdk 34, a receiver registered without
        // an export flag; asked for past the start, whose receivers for system broadcasts need none.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        Activity other = MoreDrawer.open(tabs, R.id.more_help_click_receiver, HelpActivity.class);

        // Entries and screens are parallel arrays: the entry at index i must open the screen at
        // the same index, so both arrays change together.
        int[] entries = {R.id.more_dialer_click_receiver, R.id.more_settings_click_receiver, R.id.more_top_up_click_receiver,
                R.id.more_tell_friends_click_receiver, R.id.more_help_click_receiver, R.id.more_search_click_receiver};
        Class<?>[] screens = {DialerFragmentActivity.class, SettingsActivity.class, AccountFragmentActivity.class,
                TellFriendActivity.class, HelpActivity.class, UserAddActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // performClick returns true only if the entry had a click listener.
            assertTrue(tabs.findViewById(entries[i]).performClick());
            // Each call takes the oldest recorded start, so the intents are read in click order.
            Intent started = Shadows.shadowOf(tabs).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        tabs.findViewById(R.id.more_exit_click_receiver).performClick();
        // Runs the queued main-thread work, so the FINISH broadcast reaches every screen before
        // the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(tabs.isFinishing());
        assertTrue("the FINISH broadcast closes the other screens too", other.isFinishing());
    }
}
