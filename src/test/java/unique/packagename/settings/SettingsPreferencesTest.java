/*
 * Opens the settings screen for a registered user and taps entries through
 * SettingsScreenTest.click, checking what each starts or changes. The opened helper takes the next
 * started intent off the queue, so each check must follow its own tap. The blocked list is checked
 * against the server account's list, the display-name chooser by feeding back a result, and the
 * ringtone and push entries through their stored preferences.
 */
package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.ListView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.block.BlockedListActivity;
import unique.packagename.features.profile.UserDidNumberActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** Website, legal, blocked contacts, starred messages, display-name chooser, ringtone and push toggles. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {

    /**
     * Takes the next started intent off the shadow's queue; a second call with no tap in between
     * reads a different intent or fails on null.
     */
    private static String opened(Activity screen) {
        return Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void preferencesDoTheirJobs() throws Exception {
        StandIns.start();
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        account.blocked.add("48600111222");
        Activity tabs = MoreDrawer.launch();
        SettingsActivity settings = MoreDrawer.open(tabs, R.id.more_settings_click_receiver, SettingsActivity.class);
        // Waits until the screen's task field is cleared, so the taps below act on a loaded
        // screen.
        StandIns.await(() -> settings.task == null);

        SettingsScreenTest.click(settings, "settings_key_website");
        Intent web = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://portal.example/", web.getDataString());
        SettingsScreenTest.click(settings, "settings_key_legal");
        assertEquals(SimpleWebView.class.getName(), opened(settings));
        SettingsScreenTest.click(settings, "settings_screen_messages_starred");
        assertEquals(MessagesFragmentActivity.class.getName(), opened(settings));

        SettingsScreenTest.click(settings, "settings_key_blocked_contacts");
        Intent blockedIntent = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(BlockedListActivity.class.getName(), blockedIntent.getComponent().getClassName());
        BlockedListActivity blocked = Robolectric.buildActivity(BlockedListActivity.class, blockedIntent).setup().get();
        // The one blocked number on the server must show as one row; tapping it must remove it
        // from both the server and the list.
        StandIns.await(() -> blocked.getListAdapter().getCount() == 1);
        ListView list = blocked.getListView();
        list.performItemClick(null, 0, 0);
        StandIns.await(() -> account.blocked.isEmpty() && blocked.getListAdapter().getCount() == 0);

        SettingsScreenTest.click(settings, "settings_screen_display_name_chooser");
        Intent chooser = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(UserDidNumberActivity.class.getName(), chooser.getComponent().getClassName());
        // The result intent carries the chosen name as its action, and the screen must store it
        // under the display-name key.
        Shadows.shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent("Alice Work"));
        assertEquals("Alice Work", settings.getPreferenceScreen().getSharedPreferences().getString("settings_key_display_name", ""));

        CheckBoxPreference ringtone = (CheckBoxPreference) settings.findPreference("settings_use_vippie_ringtone");
        // The ringtone picker starts disabled while the app ringtone box is ticked; unticking the
        // box must enable it.
        assertFalse(settings.findPreference("settings_key_ringtone").isEnabled());
        SettingsScreenTest.click(settings, "settings_use_vippie_ringtone");
        assertFalse(ringtone.isChecked());
        assertTrue(settings.findPreference("settings_key_ringtone").isEnabled());

        // the push toggle is taken off the screen, but its stored value still switches the token at /pn.ashx
        account.pushToken = "old-token";
        settings.getPreferenceScreen().getSharedPreferences().edit().putBoolean("settings_key_push_notifications", false).commit();
        // An empty token on the server shows the off value reached it; switching back on must send
        // the current Firebase token.
        StandIns.await(() -> account.pushToken.isEmpty());
        settings.getPreferenceScreen().getSharedPreferences().edit().putBoolean("settings_key_push_notifications", true).commit();
        StandIns.await(() -> FirebaseInstanceId.getInstance().getToken().equals(account.pushToken));
    }
}
