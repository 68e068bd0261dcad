/*
 * Runs logout twice from the settings screen reached through the more drawer, for a registered
 * user with a push token on the server. The first attempt meets a server password that no longer
 * matches the stored one and must abort with a toast, leaving the user registered. The second,
 * with the password put back, must clear the token, empty the user name and start Main, which then
 * sends the user to the welcome screen.
 */
package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.Main;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.registration.WelcomeActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** Logout from the settings clears the push token at /pn.ashx, resets everything and returns to the welcome screen; a refused password stops it. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutReturnsToWelcome() throws Exception {
        StandIns.start();
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        // A non-empty token lets the test see the logout overwrite it.
        account.pushToken = "device-token";
        Activity tabs = MoreDrawer.launch();
        SettingsActivity settings = MoreDrawer.open(tabs, R.id.more_settings_click_receiver, SettingsActivity.class);

        // The password was changed on another phone: /pn.ashx refuses the stored one, the logout stops with a message.
        String password = account.password;
        account.password = "changed elsewhere";
        SettingsScreenTest.click(settings, "settings_logout_acount");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> settings.getString(R.string.settings_logout_abort_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(VippieApplication.getSettings().isRegistered());
        // Put back so the second attempt passes the server's check.
        account.password = password;

        // Android calls onServiceDisconnected only when a bound service dies, not on unbindService as Robolectric does.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        SettingsScreenTest.click(settings, "settings_logout_acount");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !VippieApplication.getSettings().isRegistered());
        // After logout the server holds the string NULL as the token, not an empty value.
        assertEquals("NULL", account.pushToken);
        assertEquals("", VippieApplication.getSettings().getUsername());

        // Logout must start Main; building Main from that same intent and running setup shows it
        // routes a now unregistered user to the welcome screen.
        Intent restart = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(Main.class, restart).setup().get();
        assertEquals(WelcomeActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(settings.isDestroyed() && !settings.isFinishing());
    }
}
