/*
 * Runs the settings screen. Stored settings are copied into the default shared preferences before
 * the preference XML is inflated, and copied back and saved to file when the screen finishes.
 * While the activity is resumed, every preference change passes through onSharedPreferenceChanged,
 * which sets accountChanged, needsRestart or voicemailChanged. finish() reads those flags to shut
 * down or re-register the SIP account and to submit voicemail settings through a background task.
 * Logout and deactivation both end in a handler chain: message 0 sends the deactivation request on
 * a worker thread, message 1 resets all settings and local registration data and finishes, and
 * message 2 shuts the app down.
 */
package unique.packagename.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvatra.settings.AccountSettings;
import com.jalvatra.log.Log2;
import com.jalvatra.media.audio.compat.SdkVersion;
import com.jalvatra.sip.SipAccount;

import unique.packagename.BasePreferenceActivity;
import unique.packagename.VippieApplication;
import unique.packagename.codec.CodecActivity;
import unique.packagename.codec.CodecType;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.block.BlockedListActivity;
import unique.packagename.features.profile.UserDidNumberActivity;
import unique.packagename.features.voicemail.VoicemailSettings;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.registration.number.RegistrationHandler;
import unique.packagename.service.cloud.CloudMessagingCallback;
import unique.packagename.service.cloud.CloudMessagingUtil;
import unique.packagename.settings.profile.SettingsProfileActivity;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.DeviceUtils;

/**
 * Acts as three listeners at once. Preference changes drive the restart and save flags, preference
 * clicks are dispatched by key, and push-token results decide whether a logout goes ahead.
 */
public class SettingsActivity extends BasePreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener ,OnPreferenceClickListener, CloudMessagingCallback
{
	/**
	 * Set when the presence list or presence status key changes; these keys are kept out of
	 * accountChanged.
	 */
	private boolean presenceChanged;
	
	/**
	 * Set by most preference changes and by a new display name; finish() turns it into a
	 * re-register when needsRestart is not also set.
	 */
	private boolean accountChanged;
	/**
	 * Set by server, transport, security, STUN/TURN and publish-method changes; finish() then
	 * shuts the account down instead of re-registering it.
	 */
	private boolean needsRestart;
	Context context;
	
	private Map<String, Preference> preferenceCache = new HashMap<String, Preference>();
	
	/**
	 * The store is written into shared preferences before super.onCreate and before the XML is
	 * inflated, so each inflated preference reads the current stored value. finish() copies the
	 * values back the other way.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// write the stored settings into the shared preferences
		VippieApplication.getSettings().getPreferenceStore().saveToPreferences(PreferenceManager.getDefaultSharedPreferences(this));
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.settings);

		PreferenceScreen preferenceScreen = getPreferenceScreen();		
		
		// remove the sip screen and the push notifications preference
		DeviceUtils.isSupported();
		// The SIP sub-screen and the push toggle are taken off the root screen whenever the lookup
		// finds them, so they never appear here.
		PreferenceScreen screen_sip = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_sip");
		if (screen_sip != null)
			preferenceScreen.removePreference(screen_sip);
		
		CheckBoxPreference pushNoticeEnable = (CheckBoxPreference) preferenceScreen.findPreference("settings_key_push_notifications");
		if (pushNoticeEnable != null)
			preferenceScreen.removePreference(pushNoticeEnable);				
		
		Preference audioCodecPreference = preferenceScreen.findPreference("settings_key_audio_codecs");
		if(audioCodecPreference != null)
		{
			// Codec entries open CodecActivity with the matching CodecType. Returning true marks
			// the click as handled.
			audioCodecPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference arg0) {
					CodecActivity.launch(SettingsActivity.this, CodecType.AUDIO);
					return true;
				}
			});
		}
		
		Preference videoCodecPreference = preferenceScreen.findPreference("settings_key_video_codecs");
		if(videoCodecPreference != null)
		{
			videoCodecPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference arg0) {
					CodecActivity.launch(SettingsActivity.this, CodecType.VIDEO);
					return true;
				}
			});
		}
				
		String prefIdAutoAnswerAudio = "settings_key_auto_answer_audio";
		String prefIdAutoAnswerVideo = "settings_key_auto_answer_video";
		String prefIdSipScreen       = "settings_screen_sip";
		
		// remove auto answer preferences from the sip screen
		removePreferenceUnder(prefIdAutoAnswerAudio, prefIdSipScreen, preferenceScreen);
		removePreferenceUnder(prefIdAutoAnswerVideo, prefIdSipScreen, preferenceScreen);

		
		PreferenceScreen screen_audio = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_audio");
		// findPreference on the root also searches nested screens. The codec entries are found
		// there and removed from the audio and video sub-screens when those screens exist.
		Preference pref_audio_codecs = preferenceScreen.findPreference("settings_key_audio_codecs");
		if (screen_audio != null)
			screen_audio.removePreference(pref_audio_codecs);

		PreferenceScreen screen_video = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_video");
		Preference pref_video_codecs = preferenceScreen.findPreference("settings_key_video_codecs");
		if (screen_video != null)
			screen_video.removePreference(pref_video_codecs);
		
		// Below SDK 8 the Bluetooth entry is removed from the root screen.
		if (!SdkVersion.isSdkVersionAtLeast8()) 
		{
			preferenceScreen.removePreference(preferenceScreen.findPreference("settings_key_bluetooth"));
		}
		
		Preference preferenceScreenContactPresenceSubscriptions = preferenceScreen.findPreference("settings_screen_presence_subscriptions");
		
		// The deactivate entry gets its click listener and a summary formatted with the app name,
		// and is then removed from the root screen, so it is not shown here.
		PreferenceScreen deactivateScreen = (PreferenceScreen) preferenceScreen.findPreference("settings_deactivate_acount");
		if (deactivateScreen != null)
		{
			deactivateScreen.setOnPreferenceClickListener(this);
			deactivateScreen.setSummary(String.format(getString(R.string.settings_deactivate_info), getString(R.string.app_name)));
		}
		preferenceScreen.removePreference(deactivateScreen);
		
		PreferenceScreen logoutScreen = (PreferenceScreen) preferenceScreen.findPreference("settings_logout_acount");
		// Logout and each entry wired below route to onPreferenceClick, which dispatches on the
		// preference key.
		logoutScreen.setOnPreferenceClickListener(this);
		logoutScreen.setSummary(String.format(getString(R.string.settings_logout_info), getString(R.string.app_name)));
		
		PreferenceScreen version = (PreferenceScreen) preferenceScreen.findPreference("settings_key_version");
		// The version entry only displays the app version as its summary. It has no click
		// handling.
		version.setSummary(VippieApplication.getAppVersion());
		
		PreferenceScreen website = (PreferenceScreen) preferenceScreen.findPreference("settings_key_website");
		website.setOnPreferenceClickListener(this);
		
		PreferenceScreen legal = (PreferenceScreen) preferenceScreen.findPreference("settings_key_legal");
		legal.setOnPreferenceClickListener(this);	
		
		PreferenceScreen blockedContacts = (PreferenceScreen) preferenceScreen.findPreference("settings_key_blocked_contacts");
		blockedContacts.setOnPreferenceClickListener(this);
		
		//archive, or clear all messages
		PreferenceScreen archiveAll = (PreferenceScreen) preferenceScreen.findPreference("settings_key_archive_all");
		archiveAll.setOnPreferenceClickListener(this);
		
		PreferenceScreen clearAll = (PreferenceScreen) preferenceScreen.findPreference("settings_key_clear_all");
		clearAll.setOnPreferenceClickListener(this);
		
		PreferenceScreen messagesStarred = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_messages_starred");
		messagesStarred.setOnPreferenceClickListener(this);
		
		PreferenceScreen notifications = (PreferenceScreen) preferenceScreen.findPreference("settings_key_notifications");
		notifications.setOnPreferenceClickListener(this);
		
		// set title for default ringtone
		CheckBoxPreference vringtone = (CheckBoxPreference) preferenceScreen.findPreference("settings_use_vippie_ringtone");
		// Both ringtone checkbox titles and summaries are string templates filled with the app
		// name.
		vringtone.setTitle(String.format(getString(R.string.settings_use_vippie_ringtone), getString(R.string.app_name)));
		vringtone.setSummary(String.format(getString(R.string.settings_use_vippie_ringtone_summary), getString(R.string.app_name)));
		
		// set title for default sms ringtone
		CheckBoxPreference vringtone_sms = (CheckBoxPreference) preferenceScreen.findPreference("settings_use_vippie_sms_ring");
		vringtone_sms.setTitle(String.format(getString(R.string.settings_use_vippie_sms_ring), getString(R.string.app_name)));
		vringtone_sms.setSummary(String.format(getString(R.string.settings_use_vippie_sms_ring_summary), getString(R.string.app_name)));
				
		// get preference screens
		Preference pref_screen_system = preferenceScreen.findPreference("settings_screen_system");
		
		// remove callthrough
		Preference pref_screen_callthrough = preferenceScreen.findPreference("settings_screen_callthrough");		
		// The callthrough sub-screen is removed from the root screen, although onActivityResult
		// still handles request code 2 for it.
		preferenceScreen.removePreference(pref_screen_callthrough);
		
		// use vippie ringtone pref listener
		CheckBoxPreference ringtonePreference = (CheckBoxPreference) preferenceScreen.findPreference("settings_use_vippie_ringtone");
		// The ringtone checkboxes go through onPreferenceClick, which enables or disables the
		// matching ringtone picker.
		if (ringtonePreference != null) ringtonePreference.setOnPreferenceClickListener(this);
		
		// use vippie sms ringtone pref listener
		CheckBoxPreference smsRingPreference = (CheckBoxPreference) preferenceScreen.findPreference("settings_use_vippie_sms_ring");
		if (smsRingPreference != null) smsRingPreference.setOnPreferenceClickListener(this);
		
		// voicemail enabled pref listener
		CheckBoxPreference voicemailEnablePreference = (CheckBoxPreference) preferenceScreen.findPreference("settings_key_voicemail_enable");
		if (voicemailEnablePreference != null) voicemailEnablePreference.setOnPreferenceClickListener(this);
		
		// chooser for display name pref listener
		PreferenceScreen displayNameChooser = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_display_name_chooser");
		if (displayNameChooser != null) displayNameChooser.setOnPreferenceClickListener(this);
		
		EditTextPreference voicemailEmailPreference = (EditTextPreference) preferenceScreen.findPreference("settings_key_voicemail_email");
		if (voicemailEmailPreference != null) voicemailEmailPreference.setOnPreferenceClickListener(this);
		
		// video bitrate checkbox
		CheckBoxPreference videoBitrateEnabledPreference = (CheckBoxPreference) preferenceScreen.findPreference("settings_key_video_bitrate_enabled");
		// The bitrate checkboxes enable or disable their bitrate field on click; updateSummaries
		// applies the same rule on every change.
		if (videoBitrateEnabledPreference != null) videoBitrateEnabledPreference.setOnPreferenceClickListener(this);
		
		// audio bitrate checkbox
		CheckBoxPreference audioBitrateEnabledPreference = (CheckBoxPreference) preferenceScreen.findPreference("settings_key_audio_bitrate_enabled");
		if (audioBitrateEnabledPreference != null) audioBitrateEnabledPreference.setOnPreferenceClickListener(this);

		// Voicemail settings are loaded once, behind a please-wait message, and only while no task
		// is held. The same field also gates the save task in submitVoicemailChanges, so load and
		// save never start together from here.
		if (task == null)
		{
			task = new VoicemailLoadTask(this, getText(R.string.please_wait).toString(), "");
			task.execute(new Void[0]);	
		}
		
		// The listeners only react to later clicks and changes, so the initial enabled state of
		// the two ringtone pickers is set here from the stored checkbox values.
		updateRingtoneState();
		updateSmsRingtoneState();

		updateSummaries();
		
		// The audio sub-screen is removed only after updateSummaries has filled its entries.
		preferenceScreen.removePreference(preferenceScreen.findPreference("settings_screen_audio"));
		
		// update stun/turn
		updateStunServerState();
		
		// Both flags start false, so only changes made in this session lead to a restart or
		// re-registration in finish().
		accountChanged = false;
		needsRestart = false;
		context = this;
		
		// On Lollipop and later the status bar is drawn by the window and coloured with the app's
		// status bar colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_vippie));
        }
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Shows the Up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home.
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		
		switch(item.getItemId())
		{
		// Up navigation calls the overridden finish(), so settings are saved and account changes
		// applied just as on any other exit.
		case android.R.id.home:
			
			 // app icon in action bar clicked; close settings
			finish();
			
			result = true;
			break;
			
		default:
			
			result = super.onOptionsItemSelected(item);
			
			break;
		}
		
		return result;
	}
	
	@Override
	protected void onResume() {

		super.onResume();

		// The change listener is registered only while resumed and removed in onPause. Changes
		// made while paused, such as commits in onActivityResult, do not reach
		// onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			// The "logout_state" extra defaults to false. Only true marks the main screen pending
			// and runs the full cleanup; anything else shows the abort message.
			boolean userInitiated = intent.getBooleanExtra("logout_state",	false);
			if (userInitiated) {
				VippieApplication.markMainPending();
				// ok, clean up whole app
				scheduleLogoutCleanup();
			} else {
				Toast.makeText(context, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void finish() {
		
		// Copies the edited shared preferences back into the store and writes it to file before
		// any account action, so a restart or re-register uses the new values.
		Log2.warning();

		SettingsProvider settingsProvider = VippieApplication.getSettings();
		SettingsStore preferenceStore = settingsProvider.getPreferenceStore();
		preferenceStore.loadFromPreferences(getPreferenceScreen().getSharedPreferences());
		preferenceStore.saveToFile();

		// if the account was previously enabled
		if (settingsProvider.isRegistered())
		{
			// Runs only for a registered account. needsRestart takes precedence: the account is
			// shut down and disabled. Otherwise accountChanged alone triggers a re-register. An
			// exception is logged and finishing continues.
			try
			{
				// get sip account
				SipAccount sipAccount = VippieApplication.getSipManager();

				// restart account
				if (needsRestart)
				{
					sipAccount.shutdown();
					sipAccount.setEnabled(false);					
				}
				else if (accountChanged)
				{
					Log2.debug();

					VippieApplication.getSipManager().reregister();
				}
			}
			catch (Exception ex)
			{
				Log2.info(ex);
			}
		}

		// The flag is reset to true so a save task started now is created with true. When
		// submitVoicemailChanges reports a pending change, super.finish() is skipped here;
		// otherwise the activity closes at once.
		finishAfterSync = true;

		// submit any changes
		if (!submitVoicemailChanges())
			super.finish();
	}

	@Override
	protected void onPause() {

		super.onPause();

		Log2.warning();

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Flags are set in two steps. For example, a change to "settings_key_transport" sets both
	 * accountChanged and needsRestart, so finish() shuts the account down. A change to
	 * "settings_key_sip_presence" sets only presenceChanged.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// settings changed (no push notifications as it doesn't affect the account)
		if (!key.equals("settings_key_push_notifications")
			// don't reload account on presence change
			&& !key.equals("settings_key_sip_presence_status")
			&& !key.equals("settings_key_sip_presence")
			)

		{
			// Any other key counts as an account change. For example, "settings_key_dtmf_mode"
			// sets only this flag and leads to a plain re-register in finish().
			accountChanged = true;
		}

		// server address change
		if (key.equals("settings_key_outbound_proxy") ||
				key.equals("settings_key_transport") ||
				key.equals("settings_key_call_security_mode") ||
				key.equals("settings_disable_auto_server")				
				)
		{
			// account needs restart
			needsRestart = true;
		}
		
		// stun mode toggle
		else if (key.equals("settings_key_stun_mode"))
		{
			// enable/disable stun server address
			updateStunServerState();
			// account needs restart
			needsRestart = true;
		}
		
		// show registration toggle
		else if (key.equals("settings_key_show_registration_icon"))
		{
			// account needs restart
			needsRestart = true;
		}
		
		else if (key.equals("settings_key_stun_server")||
				key.equals("settings_key_enabled_ice") ||
				key.equals("settings_key_enabled_turn"))
		
				
		{
			// account needs restart
			needsRestart = true;
		}
		
		else if (key.equals("settings_key_stun_server")||
				key.equals("settings_key_turn_realm") ||
				key.equals("settings_key_turn_server")||
				key.equals("settings_key_turn_username"))
		{
			// account needs restart
			needsRestart = true;
		}
				
		// additional settings changed that requires the account to be restarted
		else if (key.equals("settings_key_sip_presence_publish_method"))
		{

			needsRestart = true;
		}
		
		// additional settings changed that does not require the account to be restarted
		else if (key.equals("settings_key_push_notifications"))
		{
			// A missing value reads as false. The push toggle starts or stops the cloud service at
			// once, without touching the account flags.
			boolean isEnabled = sharedPreferences.getBoolean(key, false);
			
			// update push notifications state
			
			if (isEnabled)
				VippieApplication.enableCloudService();
			else
				VippieApplication.disableCloudService();
		}
		
		else if (key.equals("settings_key_sip_presence") ||
				key.equals("settings_key_sip_presence_status"))
		{
			// presence changed due to a status or state change (user writable property)
			presenceChanged = true;
		}
		
		// additional settings changed that does not require the account to be restarted
		else if (key.equals("settings_key_voicemail_enable") ||
				key.equals("settings_key_voicemail_email"))
		{			
			// A voicemail change is sent at once, with finishAfterSync false so this save does not
			// end the screen. The flag stays set until onVoicemailSaved clears it.
			voicemailChanged = true;
			finishAfterSync = false;
			
			submitVoicemailChanges();
		}
		
		// Summaries are rebuilt after every change, whichever branch ran, so the list labels and
		// enabled states follow the new value.
		updateSummaries();
	}
	
	/**
	 * The STUN server field is editable only when the stored STUN mode parses to 2.
	 */
	private void updateStunServerState() {
		
		Preference pref_stun_server = getPreferenceScreen().findPreference("settings_key_stun_server");
		if (pref_stun_server == null) return;
		
		// get stun setting
		String value_stun_setting = "";
		int mode_stun = 0;
		try 
		{
			// An empty or non-numeric mode throws, is logged, and leaves mode_stun at 0. For
			// example, "" disables the field and "2" enables it.
			value_stun_setting=getPreferenceScreen().getSharedPreferences().getString("settings_key_stun_mode", "");
			mode_stun = Integer.parseInt(value_stun_setting);
		}
		catch (Exception ex)
		{
			Log2.info(ex);
		}
		
		pref_stun_server.setEnabled(mode_stun == 2);
	}
	
	/**
	 * Rewrites each known entry's summary from shared preferences and skips any key not on the
	 * screen. It also re-applies the enabled state of the two bitrate fields.
	 */
	private void updateSummaries() {
		
		// get preference screen
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		// get preferences
		SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();
		
		String value;
		Preference pref;

		// user name
		value = sharedPreferences.getString("settings_key_user_name", "");
		pref = preferenceScreen.findPreference("settings_key_user_name");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_user_name_summary) : value);

		// display name
		value = sharedPreferences.getString("settings_key_display_name", "");
		pref = preferenceScreen.findPreference("settings_key_display_name");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_display_name_summary) : value);

		// sip server
		value = sharedPreferences.getString("settings_key_sip_server", "");
		pref = preferenceScreen.findPreference("settings_key_sip_server");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_server_summary) : value);
		
		// sip port
		value = sharedPreferences.getString("settings_key_sip_port", "");
		pref = preferenceScreen.findPreference("settings_key_sip_port");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_sip_port_summary) : value);
		
		value = sharedPreferences.getString("settings_key_voicemail_email", "");
		pref = preferenceScreen.findPreference("settings_key_voicemail_email");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_voicemail_set_email) : value);
		
		// transport
		ListPreference listPreference = (ListPreference) preferenceScreen.findPreference("settings_key_transport");
		if (listPreference != null)
			listPreference.setSummary(listPreference.getEntry());

		listPreference = (ListPreference) preferenceScreen.findPreference("settings_key_call_security_mode");
		if (listPreference != null)
			listPreference.setSummary(listPreference.getEntry());
		
		// dtmf mode
		listPreference = (ListPreference) preferenceScreen.findPreference("settings_key_dtmf_mode");
		if (listPreference != null)
			listPreference.setSummary(listPreference.getEntry());

		// message type
		listPreference = (ListPreference) preferenceScreen.findPreference("settings_key_message_type");
		if (listPreference != null)
			listPreference.setSummary(listPreference.getEntry());

		// auth user name
		value = sharedPreferences.getString("settings_key_auth_user_name", "");
		pref = preferenceScreen.findPreference("settings_key_auth_user_name");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_auth_user_name_summary) : value);
		
		// outbound proxy
		value = sharedPreferences.getString("settings_key_outbound_proxy", "");
		pref = preferenceScreen.findPreference("settings_key_outbound_proxy");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_outbound_proxy_summary) : value);

		//change profile info click listener
		Preference changeProfile = preferenceScreen.findPreference("change_profile");
		if(changeProfile != null)
		{
			// The profile entry's listener is set again on every call. It opens the profile screen
			// and then calls the overridden finish(), which saves settings as on any exit.
			changeProfile.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
				public boolean onPreferenceClick(Preference preference) {

					startActivity(new Intent(SettingsActivity.this, SettingsProfileActivity.class));
					
					SettingsActivity.this.finish();
					return true;
				}
			});
		}
		
		// stun setting	
		ListPreference stun_mode_settings = (ListPreference)		preferenceScreen.findPreference("settings_key_stun_mode");
		if (stun_mode_settings != null)
			stun_mode_settings.setSummary(stun_mode_settings.getEntry());
		
		// default stun server
		value="";
		value = sharedPreferences.getString("settings_key_stun_server", "");
		pref = preferenceScreen.findPreference("settings_key_stun_server");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_stun_server_summary) : value);
		
		// turn server
		value="";
		value = sharedPreferences.getString("settings_key_turn_server", "");
		pref = preferenceScreen.findPreference("settings_key_turn_server");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_turn_server_summary) : value);
		
		// turn realm
		value="";
		value = sharedPreferences.getString("settings_key_turn_realm", "");
		pref = preferenceScreen.findPreference("settings_key_turn_realm");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_turn_realm_summary) : value);
		
		// turn user name
		value="";
		value = sharedPreferences.getString("settings_key_turn_username", "");
		pref = preferenceScreen.findPreference("settings_key_turn_username");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_turn_user_summary) : value);
		
		// turn password
		value="";
		value = sharedPreferences.getString("settings_key_turn_password", "");
		pref = preferenceScreen.findPreference("settings_key_turn_password");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_turn_pass_summary) : value);
		
				
		// sip presence listing
		listPreference = (ListPreference) preferenceScreen.findPreference("settings_key_sip_presence");
		if (listPreference != null)
			listPreference.setSummary(listPreference.getEntry());

		// sip presence status
		value = sharedPreferences.getString("settings_key_sip_presence_status", "");
		
		// sip publish method
		listPreference = (ListPreference) preferenceScreen.findPreference("settings_key_sip_presence_publish_method");
		if (listPreference != null)
			listPreference.setSummary(listPreference.getEntry());
		
		// audio codec voice
		value = sharedPreferences.getString("settings_key_voice", "");
		pref = preferenceScreen.findPreference("settings_key_voice");
		if (pref != null)
			pref.setSummary(isBlank(value) ? getString(R.string.settings_key_voice_summary) : value);
		
		// bitrate
		pref = preferenceScreen.findPreference("settings_key_audio_bitrate");
		value = sharedPreferences.getString("settings_key_audio_bitrate", "");
		if (pref != null)
		{
			// The bitrate field stays disabled unless its checkbox is stored as true; a missing
			// value counts as false.
			pref.setEnabled(sharedPreferences.getBoolean("settings_key_audio_bitrate_enabled", false));
			// The stored value is shown with a unit, so "64" becomes "64 kbps" and an empty value
			// becomes " kbps".
			pref.setSummary(value + " kbps");
		}

		// default call type
		listPreference = (ListPreference) preferenceScreen.findPreference("settings_key_default_call");
		if (listPreference != null)
			listPreference.setSummary(listPreference.getEntry());

		// bitrate
		pref = preferenceScreen.findPreference("settings_key_video_bitrate");
		value = sharedPreferences.getString("settings_key_video_bitrate", "");
		if (pref != null)
		{
			pref.setEnabled(sharedPreferences.getBoolean("settings_key_video_bitrate_enabled", false));
			pref.setSummary(value + " kbps");
		}

		// resolution
		listPreference = (ListPreference) preferenceScreen.findPreference("settings_key_video_resolution");
		if (listPreference != null)
			listPreference.setSummary(listPreference.getEntry());

		// frame rate
		listPreference = (ListPreference) preferenceScreen.findPreference("settings_key_video_frame_rate");
		if (listPreference != null)
			listPreference.setSummary(listPreference.getEntry());

		// native call mode
		listPreference = (ListPreference) preferenceScreen.findPreference("settings_key_native_call_mode");
		if (listPreference != null)
			listPreference.setSummary(listPreference.getEntry());

	}	
	
	/**
	 * Finds the target preference anywhere under the root and removes it from the named
	 * sub-screen. Nothing happens when that sub-screen is not found.
	 */
	private static void removePreferenceUnder(String preferenceToRemove,
			String preferenceScreenWhereItIs,
			PreferenceScreen preferenceScreenRoot)
	{
		
		{
			PreferenceScreen preferenceScreen = (PreferenceScreen)preferenceScreenRoot.findPreference(preferenceScreenWhereItIs);
			if (preferenceScreen != null)
			{
				preferenceScreen.removePreference(preferenceScreenRoot.findPreference(preferenceToRemove));
			}
		}
	}

	private static boolean isBlank(String value) {
		// Only null and "" count as blank; a value of spaces is shown as it is.
		return value == null || value.equals("");
	}

	/**
	 * Dispatches on the clicked key. result is never changed, so the method always returns false
	 * and the click is not reported as consumed.
	 */
	public boolean onPreferenceClick(Preference preference) {
		
		boolean result = false;
		String key = preference.getKey();
		
		if ("settings_deactivate_acount".equals(key))
		{
			AlertDialog.Builder confirm = new AlertDialog.Builder(this);
			confirm.setTitle(R.string.settings_deactivate_title);
			confirm.setMessage(getString(R.string.settings_deactivate_msg));
			confirm.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// Confirming posts message 0 to the handler, which runs the deactivation
					// request off the UI thread.
					handler.sendEmptyMessage(0);
				}
			});
			confirm.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			
			AlertDialog diag = confirm.create();
			diag.show();			
		}
		else if ("settings_logout_acount".equals(key))
		{
			AlertDialog.Builder confirm = new AlertDialog.Builder(this);
			confirm.setTitle(R.string.settings_logout_title);
			confirm.setMessage(getString(R.string.settings_logout_msg));
			confirm.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// Confirming starts a push-token request with this activity as callback.
					// onTokenUnavailable continues the logout and onRegistrationFailed only shows
					// the abort message.
					CloudMessagingUtil.registerPushTokenWithCallback(false, SettingsActivity.this);
				}
			});
			confirm.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			
			AlertDialog diag = confirm.create();
			diag.show();
		}
		else if ("settings_key_website".equals(key)) {
			// Uses the context field assigned in onCreate.
			openWebsite(context);
		}
		else if ("settings_key_legal".equals(key)) {
			
			String address = getString(R.string.dialer_eula);
			Intent intent = new Intent(this, SimpleWebView.class);
			// Opens the EULA address from resources in SimpleWebView with zooming turned on.
			SimpleWebView.putUri(intent, address);
			SimpleWebView.putZooming(intent);
			startActivity(intent);
		}
		else if ("settings_use_vippie_ringtone".equals(key))
		{
			updateRingtoneState();
		}
		else if ("settings_use_vippie_sms_ring".equals(key))
		{
			updateSmsRingtoneState();
		}
		else if ("settings_key_voicemail_enable".equals(key))
		{
			updateVoicemailFields();
		}
		else if ("settings_screen_display_name_chooser".equals(key))
		{
			Intent dnintent = new Intent(context, UserDidNumberActivity.class);
			String dvalue = getPreferenceScreen().getSharedPreferences().getString("settings_key_display_name", "");
			dnintent.putExtra("settings_key_display_name",dvalue);
			// The current display name goes to the chooser under the same key. Request code 1 is
			// what onActivityResult matches to store the chosen name.
			startActivityForResult(dnintent, 1);
		}
		else if ("settings_key_audio_bitrate_enabled".equals(key))
		{
			CheckBoxPreference enabled = (CheckBoxPreference)findPreference("settings_key_audio_bitrate_enabled");
			// The bitrate field follows the checkbox state, mirroring the rule updateSummaries
			// applies.
			findPreference("settings_key_audio_bitrate").setEnabled(enabled.isChecked());
		}
		else if ("settings_key_video_bitrate_enabled".equals(key))
		{
			CheckBoxPreference enabled = (CheckBoxPreference)findPreference("settings_key_video_bitrate_enabled");
			findPreference("settings_key_video_bitrate").setEnabled(enabled.isChecked());
		}
		else if("settings_key_archive_all".equals(key))
		{
			// Archiving refreshes the message list afterwards; clearing below does not call
			// refreshList here.
			VippieApplication.getMessageDirectory().archiveAll();
			VippieApplication.getMessageDirectory().refreshList();
		}
		else if("settings_key_clear_all".equals(key))
		{
			VippieApplication.getMessageDirectory().clearAll();
		}
		else if ("settings_screen_messages_starred".equals(key))
		{
			Intent mintent = new Intent(this, MessagesFragmentActivity.class);
			// Opens the message list with type 8, the starred flag, the "load_all_starred" login
			// extra and the starred label as its address.
			BaseMessagesFragment.putMessagesType(mintent, 8);
			BaseMessagesFragment.putShowStarred(mintent);
			BaseMessagesFragment.putLoginExtra(mintent, "load_all_starred");
			BaseMessagesFragment.putAddressExtra(mintent, getString(R.string.messages_starred_label));
			
			startActivity(mintent);
		}
		else if ("settings_key_blocked_contacts".equals(key))
		{
			startActivity(new Intent(this, BlockedListActivity.class));
		}
		else if ("settings_key_notifications".equals(key))
		{
			startActivity(new Intent(this, SettingsNotificationsActivity.class));
		}
		
		return result;
	}
	
	// show loaded voicemail settings in the preferences
	final void applyVoicemailSettings(VoicemailSettings settings) {
		
		((CheckBoxPreference) findPreference("settings_key_voicemail_enable")).setChecked(!settings.mode.equals("-1"));
		// A mode of "-1" unchecks the enable box set just above, and any other mode checks it. An
		// empty email leaves the stored address and its summary as they are.
		if (!settings.email.isEmpty()) {
			EditTextPreference email = (EditTextPreference) findPreference("settings_key_voicemail_email");
			email.setText(settings.email);
			email.setSummary(settings.email);
		}
		updateVoicemailFields();
	}
	
	// the voicemail changes reached the server
	final void onVoicemailSaved() {
		// Clearing the flag means a later finish() does not submit the same voicemail settings
		// again.
		voicemailChanged = false;
	}
	
	/**
	 * The email and record entries are enabled only while the voicemail checkbox is checked.
	 */
	final void updateVoicemailFields() {
		
		CheckBoxPreference voicemailEnablePreference = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");
		findPreference("settings_key_voicemail_email").setEnabled(voicemailEnablePreference.isChecked());
		
		
		findPreference("settings_key_voicemail_record")
				.setEnabled(voicemailEnablePreference.isChecked());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK are ignored, so cancelling a chooser changes nothing.
		if (resultCode == RESULT_OK) {
			
			if (requestCode == 1) // display name chooser
			{
			
				// The chooser returns the chosen display name in the result intent's action
				// string.
				String text = data.getAction();
				
				// get the editor and commit the result to user preferences
				SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("settings_key_display_name", text);
				// onActivityResult runs before onResume registers the listener again, so this
				// commit does not pass through onSharedPreferenceChanged. accountChanged is
				// therefore set by hand below.
				edit.commit();
				
				// get the preference
				Preference dp = getPreferenceScreen().findPreference("settings_key_display_name");
				if ((dp!= null) && (dp instanceof EditTextPreference))
				{
					try{
						((EditTextPreference)dp).setText(text);
					}
					catch(Exception ex)
					{
						Log2.debug(ex);
					}
				}
				
				// account needs restart
				accountChanged = true;
			}
			if (requestCode == 2) // callthrough
			{
			
				// A missing extra stores false, which turns callthrough off.
				boolean enabled = data.getBooleanExtra("enable_callthru", false);
				
				// get the editor and commit the result to user preferences
				SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("settings_key_callthru_enabled", enabled);
				edit.commit();
				
				getPreferenceScreen();
			}
		}
	}
	
	
	/**
	 * A checked custom-ringtone box disables the SMS ringtone picker; unchecking it enables the
	 * picker again.
	 */
	private void updateSmsRingtoneState() {
		
		//update default sms ringtone state
		CheckBoxPreference customRingtoneEnabled = (CheckBoxPreference) findPreference("settings_use_vippie_sms_ring");
		findPreference("settings_sms_key_ringtone").setEnabled(!customRingtoneEnabled.isChecked());
	}
	/**
	 * Same rule for the call ringtone: the picker is enabled only while the custom-ringtone
	 * checkbox is unchecked.
	 */
	private void updateRingtoneState() {
		
		//update default ringtone state
		CheckBoxPreference customRingtoneEnabled = (CheckBoxPreference) findPreference("settings_use_vippie_ringtone");
		findPreference("settings_key_ringtone").setEnabled(!customRingtoneEnabled.isChecked());
	}
	
    /**
     * Created on the UI thread, so its messages and posted runnables run there. This lets worker
     * threads and callbacks reach the UI through it.
     */
    Handler handler = new Handler() {

		public final void handleMessage(final Message msg) {
			
			super.handleMessage(msg);
			
			switch (msg.what) {
				// The network request runs on a new thread. Status "200" starts the logout
				// cleanup, any other non-null status shows an error toast on the UI thread, and
				// null shows nothing.
				case 0:
					// send deactivation request
					new Thread(new Runnable() {
						
						public void run() {
							
							String status = requestDeactivation();
							Log2.debug();
							
							if (status != null)
							{
								if ("200".equals(status)) {
									scheduleLogoutCleanup();
								}
								else
								{
									handler.post(new Runnable() {
										
										public void run() {
											
											Toast.makeText(context, getText(R.string.error_deactivating), Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						}
					}).start();
					break;
					
		        // Full local reset. Every setting is set to its default and written to both the
		        // file and the shared preferences. Registration is marked pending, TURN is reset,
		        // the SIP server list, registration data and voicemails are cleared, and then the
		        // screen closes.
		        case 1:
		        	
		        	final SettingsActivity activity = SettingsActivity.this;

					Log2.error();
					
					// get preference store
					SettingsStore prefStore = VippieApplication.getSettings().getPreferenceStore();

					// for each setting
					for (Setting setting : prefStore.settings.values())
					{
						// set value to default
						setting.value = setting.defaultValue;
					}
					
					// write to file
					prefStore.saveToFile();

					// write to android preferences
					prefStore.saveToPreferences(PreferenceManager.getDefaultSharedPreferences(activity));

					// The defaults must reach the shared preferences before finish() runs, because
					// finish() copies the shared preferences back into the store and saves them.
					Log2.error();
					
					// mark register pending
					VippieApplication.markRegisterPending();
					Log2.error();

					// reset turn mode
					VippieApplication.getSipManager().getTurnConfig().turnServer = "turn_disabled";
					
					// clear sip servers
					SipServersManager.servers.clear();
					
					// clear registration info
		    		RegistrationHandler registrationHandler = new RegistrationHandler(activity);
		    		// The registration data is initialised, its editor cleared and committed, and
		    		// then saved.
		    		registrationHandler.init("-1");
		    		registrationHandler.editor.clear();
		    		registrationHandler.editor.commit();
		    		registrationHandler.save();
		    		
		    		// clear voicemails
		    		VippieApplication.getVoicemail().messages.clear();
					
					{
						// Message 2 is queued before finish() runs, so the app shutdown happens
						// after finish() has saved the reset settings.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								handler.sendEmptyMessage(2);
								
								finish();
							}
						});
					}
					
					break;

				case 2: // shutdown
					VippieApplication.shutdownApp();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Set by voicemail preference changes and cleared by onVoicemailSaved; submitVoicemailChanges
	 * sends settings only while it is true.
	 */
	boolean voicemailChanged = false;
	/**
	 * Holds the voicemail load task, and later a save task. A new save starts only while this is
	 * null.
	 */
	public BaseSettingsTask task;
	/**
	 * Passed to each save task. It is false for saves made while the screen stays open and true
	 * for the save started from finish().
	 */
	private boolean finishAfterSync = true;

    /**
     * Static so other screens can open the website string from resources in whatever app handles
     * ACTION_VIEW.
     */
    public static void openWebsite(Context context) {
    	
    	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.dialer_website))));
    }
	
	/**
	 * Safe to call from the worker thread, the receiver or a callback: posting to the UI-thread
	 * handler makes message 1 run on the UI thread.
	 */
	final void scheduleLogoutCleanup() {
		handler.post(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * Posts the login as "l" and the password as "p" to the remove endpoint. Returns the
	 * response status string, or null on any exception.
	 */
	static String requestDeactivation() {
		
		String result = null;
		
		List<NameValuePair> qParams = new ArrayList<NameValuePair>(2);
		
		AccountSettings accountSettings = VippieApplication.getSettings();
		String login = accountSettings.getUsername();
		String password = accountSettings.getPassword();

		qParams.add(new BasicNameValuePair("l", login));
		qParams.add(new BasicNameValuePair("p", password));
		
		HttpPostRequest poster = new HttpPostRequest();
		
		try {
			// The endpoint path is turned into a full URL by the startup helper before posting.
			result = poster.executePost(qParams, VippieApplication.getStartupHelper().resolveUrl("/remove.ashx"));
		} catch (Exception ex) {
			Log2.warning("Error deactivating account ", ex);
		}
		
		return result;
	}

	/**
	 * Logout continues once the server took the token call: the main screen is marked pending and
	 * local data is cleared.
	 */
	@Override
	public final void onTokenUnavailable() {
		
		// Marks the main screen pending before the cleanup, as the logout receiver does for a
		// user-started logout.
		VippieApplication.markMainPending();
		scheduleLogoutCleanup();
	}

	@Override
	public final void onRegistrationFailed() {
		// When the server cannot be reached the logout is abandoned, and only a message is shown.
		runOnUiThread(new Runnable() {
			// Runs on the UI thread whatever thread delivers the callback, because the toast needs
			// it.
			public void run() {
				Toast.makeText(SettingsActivity.this, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns true whenever voicemailChanged is set, even when a task is already held and no new
	 * save starts; finish() then leaves closing to that path.
	 */
	private boolean submitVoicemailChanges() {
		
		if(voicemailChanged)
		{
			VoicemailSettings settings = new VoicemailSettings();
			settings.email = getPreferenceScreen().getSharedPreferences().getString("settings_key_voicemail_email", "");
			// Checked maps to mode "0" and unchecked to "-1", the same values
			// applyVoicemailSettings reads back.
			settings.mode = ((CheckBoxPreference)findPreference("settings_key_voicemail_enable")).isChecked() ? "0" : "-1";
			
			if (task == null)
			{
				task = new VoicemailSaveTask(this, settings, getText(R.string.please_wait).toString(), "", finishAfterSync);
				task.execute(new Void[0]);
			}
			
			return true;
		}				
		
		return false;
	}
}
