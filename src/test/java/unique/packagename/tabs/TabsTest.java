/*
 * Drives the tabs screen against a local web API server whose reported versions trigger the update
 * check. It then checks the pager layout, the non-cancelable update dialog, that a screen left
 * early shows no dialog, and that the start-tab extra picks the page. awaitDialog polls while
 * pumping the main looper, because the check answers asynchronously.
 */
package unique.packagename.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.AppStartTest;
import unique.packagename.StandIns;
import unique.packagename.stub.webapi.WebApiServer;

/** The tabs of a registered user, the start-tab extra, and the update check against /hello.ashx. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void tabsShowPagesAndTheForcedUpdateDialogFromHello() throws Exception {
        WebApiServer server = StandIns.start();
        // The minimum is set above the installed version, so the check must end in the
        // forced-update dialog.
        server.minVersion = "2.4.0";
        server.currentVersion = "2.5.0";
        StandIns.registeredUser("48501234567");

        TabsFragmentActivity tabs = (TabsFragmentActivity) AppStartTest.launch();
        ViewPager pager = tabs.findViewById(com.northeastvoip.ocy.R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Messages", pager.getAdapter().getPageTitle(1).toString());
        // With no start-tab extra the pager opens on index 0.
        assertEquals(0, pager.getCurrentItem());

        AlertDialog dialog = awaitDialog();
        assertNotNull("installed 2.3.1 is below the minimum 2.4.0", dialog);
        // Not cancelable, so the dialog can only be left through its buttons.
        assertFalse(Shadows(dialog).isCancelable());

        // Exit, start again and leave before the check answers (the server waits): the closed screen shows no dialog.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        TabsFragmentActivity left;
        // Both the launch and the back-press run while the test holds the server's monitor.
        synchronized (server) {
            left = (TabsFragmentActivity) AppStartTest.launch();
            left.onBackPressed();
        }
        assertTrue(left.isFinishing());
        assertFalse("no dialog on the closed screen", StandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));

        // Index 2 is the last of the three pages; tabs serves only as the Intent's context.
        Intent callLog = new Intent(tabs, TabsFragmentActivity.class).putExtra(TabsFragmentActivity.START_TAB_EXTRA, 2);
        TabsFragmentActivity second = Robolectric.buildActivity(TabsFragmentActivity.class, callLog).setup().get();
        assertEquals(2, ((ViewPager) second.findViewById(com.northeastvoip.ocy.R.id.viewpager)).getCurrentItem());
    }

    private static org.robolectric.shadows.ShadowDialog Shadows(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }

    static AlertDialog awaitDialog() throws InterruptedException {
        // Up to 50 rounds of idling plus a 100 ms sleep, about five seconds, before giving up with
        // null.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                return dialog;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
