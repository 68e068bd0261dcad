/*
 * Changes two notification preferences and checks they land in the global policies, then creates
 * and selects a second settings profile and checks a value saved under it survives a fresh start.
 * Policies are read back with SqlitePolicyDao under the same key, index 0 for chats and 1 for
 * group chats. The profile part relies on the profile screen being torn down and the looper idled
 * before the store is fetched, and on StandIns.start reading settings anew.
 */
package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import com.northeastvoip.ocy.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.SqlitePolicyDao;
import unique.packagename.settings.preference.VibrationPreference;
import unique.packagename.settings.preference.VibrationType;
import unique.packagename.settings.profile.SettingsProfileActivity;

/** Notification policy of chats and group chats saved in policies; a new settings profile switches the store file, and stays after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProfilesAndNotificationsTest {

    @Test
    public void policyAndProfile() throws Exception {
        StandIns.registeredUser("48501234567");
        Activity tabs = MoreDrawer.launch();
        SettingsActivity settings = MoreDrawer.open(tabs, R.id.more_settings_click_receiver, SettingsActivity.class);

        SettingsScreenTest.click(settings, "settings_key_notifications");
        SettingsNotificationsActivity notifications = StandIns.next(settings);
        ((ListPreference) notifications.findPreference("custom_notifications_message_light")).setValue("#FF0000");
        ((VibrationPreference) notifications.findPreference("custom_notifications_group_chat_vibration")).setVibrationType(VibrationType.TYPE_LONG);
        // The policies are loaded straight after finish, so both values must be saved by then.
        notifications.finish();
        Policy chats = new SqlitePolicyDao().loadPolicy("settings_global", 0);
        Policy groups = new SqlitePolicyDao().loadPolicy("settings_global", 1);
        assertEquals("#FF0000", chats.messageLightColorHex);
        assertEquals(VibrationType.TYPE_LONG, groups.messageVibrate);

        SettingsScreenTest.click(settings, "change_profile");
        ActivityController<SettingsProfileActivity> profiles = Robolectric.buildActivity(SettingsProfileActivity.class,
                org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity()).setup();
        ((EditText) profiles.get().findViewById(R.id.profile_name)).setText("work");
        profiles.get().findViewById(R.id.profile_add).performClick();
        ListView list = profiles.get().findViewById(android.R.id.list);
        // Two rows after the add: the profile that was already there and the new one.
        assertEquals(2, list.getAdapter().getCount());
        // The new row is found by its text, not its position, and checked as the chosen profile.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("work".equals(list.getAdapter().getItem(i))) {
                list.setItemChecked(i, true);
            }
        }
        // Tearing the profile screen down and draining the looper lets the choice take effect
        // before the settings store is fetched.
        profiles.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        SettingsStore store = VippieApplication.getSettings().getPreferenceStore();
        store.setString("settings_key_display_name", "Work me");
        // Saved explicitly; the settings_work file in the files directory shows the store now
        // writes under the new profile's name.
        store.saveToFile();
        assertTrue(new File(tabs.getFilesDir(), "settings_work").exists());
        StandIns.start(); // the app starts again and reads its settings anew
        assertEquals("Work me", VippieApplication.getSettings().getDisplayName());
    }
}
