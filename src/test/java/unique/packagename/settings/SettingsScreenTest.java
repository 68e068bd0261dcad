package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.stub.webapi.WebApiServer;

/** Job 1 and 3 of the settings screen: values shown, edits written back on leave, voicemail on/off and e-mail at /vm.ashx. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /** Taps the preference's row in the list, as a user does. */
    static void click(android.preference.PreferenceActivity screen, String key) {
        android.widget.ListView list = screen.getListView();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == screen.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(key + " is not on the screen");
    }

    @Test
    public void showsEditsAndSavesVoicemail() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        account.vmEmail = "me@example.com";
        Activity tabs = MoreDrawer.launch();
        SettingsActivity settings = MoreDrawer.open(tabs, R.id.more_settings_click_receiver, SettingsActivity.class);

        CheckBoxPreference voicemail = (CheckBoxPreference) settings.findPreference("settings_key_voicemail_enable");
        EditTextPreference email = (EditTextPreference) settings.findPreference("settings_key_voicemail_email");
        StandIns.await(() -> settings.task == null);
        assertTrue(voicemail.isChecked());
        assertEquals("me@example.com", email.getSummary().toString());
        assertNull("the SIP screen and push toggle are taken off", settings.findPreference("settings_key_push_notifications"));

        voicemail.setChecked(false);
        StandIns.await(() -> settings.task == null);
        assertEquals("-1", account.vm);
        assertFalse(VippieApplication.getSettings().isAgc());
        email.setText("new@example.com");
        StandIns.await(() -> settings.task == null);
        assertEquals("new@example.com", account.vmEmail);
        assertEquals("new@example.com", email.getSummary().toString());

        ((ListPreference) settings.findPreference("settings_key_native_call_mode")).setValue("2");
        settings.finish();
        assertTrue(settings.isFinishing());
        assertEquals("2", VippieApplication.getSettings().getPreferenceStore().get("settings_key_native_call_mode").value);
    }
}
