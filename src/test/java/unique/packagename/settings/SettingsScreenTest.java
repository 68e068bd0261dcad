/*
 * Tests the settings screen against the stub server: voicemail state and e-mail from the account
 * appear once the background task is done, toggling voicemail and editing the e-mail reach the
 * account, and the native call mode is in the preference store after the screen finishes. The
 * greeting is recorded by touch events on the mic, with AudioRecord and MediaPlayer replaced by
 * Robolectric shadows. A second test builds the call-through activity directly and checks its
 * spinners and the mode it stores. click is a public helper that taps a preference row.
 */
package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.settings.preference.PreferenceGreetingVoicemail;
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

/** The settings screen: values shown, edits written back on leave, voicemail on/off and e-mail at /vm.ashx. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /** Taps the preference's row in the list, as a user does. */
    public static void click(android.preference.PreferenceActivity screen, String key) {
        // Finds the adapter position whose item is the same Preference object, taps it with a real
        // row view, then idles the main looper so work posted by the tap runs before returning;
        // throws when the key is not listed.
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
    public void showsEditsSavesVoicemailAndRecordsGreeting() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        // Set before the screen opens, so the value shown has to come from the account on the
        // server.
        account.vmEmail = "me@example.com";
        Activity tabs = MoreDrawer.launch();
        SettingsActivity settings = MoreDrawer.open(tabs, R.id.more_settings_click_receiver, SettingsActivity.class);

        CheckBoxPreference voicemail = (CheckBoxPreference) settings.findPreference("settings_key_voicemail_enable");
        EditTextPreference email = (EditTextPreference) settings.findPreference("settings_key_voicemail_email");
        // task is null once the background request is done; reading the checkbox earlier would see
        // the default value.
        StandIns.await(() -> settings.task == null);
        assertTrue(voicemail.isChecked());
        assertEquals("me@example.com", email.getSummary().toString());
        assertNull("the SIP screen and push toggle are taken off", settings.findPreference("settings_key_push_notifications"));
        recordGreeting(settings, account);

        voicemail.setChecked(false);
        StandIns.await(() -> settings.task == null);
        // Switching voicemail off stores "-1" for the account's voicemail.
        assertEquals("-1", account.vm);
        assertEquals("the loaded e-mail is kept", "me@example.com", account.vmEmail);
        assertFalse(VippieApplication.getSettings().isVoicemailEnabled());
        email.setText("new@example.com");
        StandIns.await(() -> settings.task == null);
        assertEquals("new@example.com", account.vmEmail);
        assertEquals("new@example.com", email.getSummary().toString());

        ((ListPreference) settings.findPreference("settings_key_native_call_mode")).setValue("2");
        settings.finish();
        assertTrue(settings.isFinishing());
        assertEquals("2", VippieApplication.getSettings().getPreferenceStore().get("settings_key_native_call_mode").value);
    }

    /** The call-through screen: its settings entry is taken off and nothing else opens it, so it opens by its intent; the mode spinners show their modes. */
    @Test
    public void callthroughScreenShowsModes() {
        CallthroughActivity screen = org.robolectric.Robolectric.buildActivity(CallthroughActivity.class).setup().get();
        android.widget.Spinner wifi = screen.findViewById(R.id.callthrough_spinner_wifi);
        // The GSM spinner starts on call-through.
        assertEquals(screen.getString(R.string.callthrough_use_callthrough), name(((android.widget.Spinner) screen.findViewById(R.id.callthrough_spinner_gsm)).getSelectedView()));
        screen.findViewById(R.id.callthrough_enable).performClick();
        // The spinner's dropdown is the latest popup window, whose content view is the list of
        // modes.
        wifi.performClick();
        android.widget.ListView modes = (android.widget.ListView) org.robolectric.Shadows.shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
        // Position 0 is VoIP, the current Wi-Fi mode, so only its check mark is visible.
        View voip = modes.getAdapter().getView(0, null, modes);
        assertEquals(screen.getString(R.string.callthrough_use_voip), name(voip));
        assertEquals("the chosen mode is checked", View.VISIBLE, voip.findViewById(R.id.spinner_check).getVisibility());
        View callthrough = modes.getAdapter().getView(1, null, modes);
        assertEquals(screen.getString(R.string.callthrough_use_callthrough), name(callthrough));
        assertEquals(View.INVISIBLE, callthrough.findViewById(R.id.spinner_check).getVisibility());
        // Picking position 1 stores 1 under WIFI in the CALLTHROUGH preferences, which the second
        // activity reads.
        modes.performItemClick(null, 1, 0);
        assertEquals(1, screen.getSharedPreferences("CALLTHROUGH", android.content.Context.MODE_PRIVATE).getInt("WIFI", 0));
        // Opened again, it shows call-through on, with its controls enabled.
        CallthroughActivity again = org.robolectric.Robolectric.buildActivity(CallthroughActivity.class).setup().get();
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.callthrough_enable)).isChecked());
        assertTrue(again.findViewById(R.id.callthrough_spinner_wifi).isEnabled());
    }

    private static String name(View row) {
        return ((android.widget.TextView) row.findViewById(R.id.spinner_name)).getText().toString();
    }

    /** Hold the mic to record the greeting, release to upload it; it plays, and delete takes it off the server. */
    private static void recordGreeting(SettingsActivity settings, WebApiServer.Account account) throws Exception {
        // The device: a microphone giving 8 kHz audio in real time, a player that opens the greeting while the server has one.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sleeps size/16 ms, i.e. 16 bytes a millisecond or 16000 bytes a second, two bytes a
            // sample at 8 kHz; a read of 3200 bytes takes 200 ms.
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16); // SystemClock.sleep would only move Robolectric's clock
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, account.greeting != null ? 0 : -1));
        PreferenceGreetingVoicemail greeting = (PreferenceGreetingVoicemail) settings.findPreference("settings_key_voicemail_record");
        // The row is built here with the list as parent, and the test works on this view, not on a
        // row the list shows.
        View row = greeting.getView(null, settings.getListView());
        View mic = row.findViewById(R.id.greeting_voicemail_mic);

        // With storage removed, the touch-down only shows the insert-card toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(settings.getString(R.string.insert_sd_card), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.greeting_voicemail_time).getVisibility());
        // A real sleep, so the source supplies about 300 ms of audio before release.
        Thread.sleep(300);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 10, 0));
        StandIns.await(() -> row.findViewById(R.id.greeting_voicemail_play).getVisibility() == View.VISIBLE);
        // The upload is a WAV file; more than 44 header bytes plus 1000 shows audio arrived (300
        // ms at 16 bytes a millisecond is about 4800 bytes).
        assertEquals("RIFF", new String(account.greeting, 0, 4));
        assertTrue(account.greeting.length > 44 + 1000);
        row.findViewById(R.id.greeting_voicemail_play).performClick();
        ShadowLooper.idleMainLooper();
        // Reads the private greetingPlayer field by reflection; renaming it breaks this line.
        assertTrue(((unique.packagename.features.audio.AudioPlayer) org.robolectric.util.ReflectionHelpers.getField(greeting, "greetingPlayer")).isPlaying());

        row.findViewById(R.id.greeting_voicemail_delete).performClick();
        // The mic shows again once the delete is done, and the account's greeting is then gone.
        StandIns.await(() -> row.findViewById(R.id.greeting_voicemail_mic).getVisibility() == View.VISIBLE);
        assertNull(account.greeting);
    }
}
