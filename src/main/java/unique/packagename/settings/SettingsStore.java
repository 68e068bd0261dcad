/*
 * Keeps the app's settings in memory as a map from key to Setting and fills it with every known
 * key and its default, then overwrites the values from a private key=value file. Callers read
 * through get, change values through setString or setBoolean or by writing Setting.value, and
 * persist with save, which rewrites the whole file. SharedPreferences act as a second store:
 * loadFromPreferences and saveToPreferences copy only settings flagged persistent. The preferences
 * are read automatically only when the settings file does not exist yet. File reads and writes
 * lock the class object, so all instances share that lock.
 */
package unique.packagename.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.jalvatra.settings.TransportType;
import com.jalvatra.log.Log2;
import unique.packagename.VippieApplication;
import unique.packagename.util.DeviceUtils;

public final class SettingsStore
{
	public final static String defaultTransport = TransportType.transportCode("TLS");
	public final static String defaultBalanceUrl = DeviceUtils.unsetString;
	/**
	 * These Boolean constants are auto-unboxed when passed to the boolean Setting constructor
	 * below, giving a persistent type 2 setting.
	 */
	public final static Boolean defaultRegistered = false;
	public final static Boolean defaultFirstAvatarCheck = true;
	
	private Context context = null;
	private String fileName = null;
	/**
	 * Each map key must equal the Setting's own key, since the file and the preferences are
	 * written with Setting.key while lookups use the map key; every put below repeats the same
	 * string for both.
	 */
	public Map<String, Setting> settings;

	public SettingsStore(Context context, String fileName){
		this.context = context;
		this.fileName = fileName;
		
		// A HashMap gives no iteration order, so the lines of the saved file and the order of
		// preference writes are not fixed.
		settings = new HashMap<String, Setting>();
		
		settings.put("settings_key_user_name", new Setting("settings_key_user_name", ""));
		settings.put("settings_key_password", new Setting("settings_key_password", ""));
		settings.put("settings_key_msisdn", new Setting("settings_key_msisdn", ""));
		// The (byte) 0 argument only selects the string constructor that marks the setting
		// non-persistent; its value is ignored.
		settings.put("settings_key_sip_instance", new Setting("settings_key_sip_instance", "", (byte) 0));
		// The int constructor makes this type 3 and non-persistent, so it never goes to or from
		// shared preferences, though the file still stores it.
		settings.put("settings_key_reg_id", new Setting("settings_key_reg_id", 0));
		settings.put("settings_key_country_code", new Setting("settings_key_country_code", ""));
		settings.put("settings_key_country_iso", new Setting("settings_key_country_iso", ""));
		settings.put("settings_key_display_name", new Setting("settings_key_display_name", ""));
		settings.put("settings_key_sip_server", new Setting("settings_key_sip_server", ""));
		settings.put("settings_disable_auto_server", new Setting("settings_disable_auto_server", false));
		settings.put("settings_force_custom_server", new Setting("settings_force_custom_server", false));
		// Type 1 with an int default: the port is held as the string "5060" and read from
		// preferences with getString, so setString can change it and setBoolean cannot.
		settings.put("settings_key_sip_port", new Setting("settings_key_sip_port", 1, 5060));
		settings.put("settings_key_sip_tunnel_port", new Setting("settings_key_sip_tunnel_port", 1, 1305));
		settings.put("settings_key_sip_tunnel_remote_port", new Setting("settings_key_sip_tunnel_remote_port", 1, 6060));
		settings.put("settings_key_sip_tunnel_local_id", new Setting("settings_key_sip_tunnel_local_id", "sip-tunnel.example"));
		settings.put("settings_key_sip_tunnel_remote_ip", new Setting("settings_key_sip_tunnel_remote_ip", "sip-tunnel.example"));
		settings.put("settings_key_tunnel_ids", new Setting("settings_key_tunnel_ids", ""));
		settings.put("settings_key_tunnel_use_next", new Setting("settings_key_tunnel_use_next", false));
		// Unlike the two-argument int constructor, this one gives a persistent integer setting, so
		// its value "0" goes through getInt and putInt.
		settings.put("settings_key_tunnel_current", new Setting("settings_key_tunnel_current", 3, 0));
		settings.put("settings_key_complex_connection_info", new Setting("settings_key_complex_connection_info", ""));
		settings.put("settings_key_vsl_last_successfull_con", new Setting("settings_key_vsl_last_successfull_con", ""));
		settings.put("settings_key_sip_presence", new Setting("settings_key_sip_presence", 1, 2));
		settings.put("settings_key_sip_presence_status", new Setting("settings_key_sip_presence_status", ""));
		settings.put("settings_key_sip_presence_publish_method", new Setting("settings_key_sip_presence_publish_method", 1, 2));
		settings.put("settings_key_auth_user_name", new Setting("settings_key_auth_user_name", ""));
		settings.put("settings_key_outbound_proxy", new Setting("settings_key_outbound_proxy", ""));
		settings.put("settings_key_stun_mode", new Setting("settings_key_stun_mode", 1, 1));
		settings.put("settings_key_stun_server", new Setting("settings_key_stun_server", ""));
		settings.put("settings_key_enabled_ice", new Setting("settings_key_enabled_ice", true));
		settings.put("settings_key_enabled_turn", new Setting("settings_key_enabled_turn", false));
		settings.put("settings_key_turn_server", new Setting("settings_key_turn_server", "turn_disabled"));
		settings.put("settings_key_turn_realm", new Setting("settings_key_turn_realm", "VoipTurn"));
		settings.put("settings_key_turn_username", new Setting("settings_key_turn_username", "test"));
		settings.put("settings_key_turn_password", new Setting("settings_key_turn_password", "1234"));
		settings.put("settings_key_allow_contact_rewrite", new Setting("settings_key_allow_contact_rewrite", false));
		settings.put("settings_key_default_call", new Setting("settings_key_default_call", 1, 0));
		settings.put("settings_key_video_front_camera", new Setting("settings_key_video_front_camera", true));
		settings.put("settings_key_video_tablet_fix", new Setting("settings_key_video_tablet_fix", false));
		settings.put("settings_key_video_preview_horizontal_flip_fix", new Setting("settings_key_video_preview_horizontal_flip_fix", false));
		settings.put("settings_key_audio_bitrate_enabled", new Setting("settings_key_audio_bitrate_enabled", false));
		settings.put("settings_key_audio_bitrate", new Setting("settings_key_audio_bitrate", 1, 32));
		settings.put("settings_key_video_bitrate_enabled", new Setting("settings_key_video_bitrate_enabled", false));
		settings.put("settings_key_video_bitrate", new Setting("settings_key_video_bitrate", 1, 512));
		settings.put("settings_key_video_resolution", new Setting("settings_key_video_resolution", "0"));
		settings.put("settings_key_video_frame_rate", new Setting("settings_key_video_frame_rate", "0"));
		Uri defUri;
		defUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		// The default is the device's current default ringtone URI as text, or null when the
		// system reports none, so this default value can itself be null.
		settings.put("settings_key_ringtone", new Setting("settings_key_ringtone", defUri == null ? null : defUri.toString()));
		defUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		settings.put("settings_sms_key_ringtone", new Setting("settings_sms_key_ringtone", defUri == null ? null : defUri.toString()));
		settings.put("settings_key_keytones", new Setting("settings_key_keytones", true));
		settings.put("settings_key_vibration", new Setting("settings_key_vibration", true));
		settings.put("settings_key_bluetooth", new Setting("settings_key_bluetooth", false));
		settings.put("settings_key_ec", new Setting("settings_key_ec", true));
		settings.put("settings_key_voice", new Setting("settings_key_voice", ""));
		settings.put("settings_voicemail_enabled", new Setting("settings_voicemail_enabled", true));
		settings.put("settings_key_transport", new Setting("settings_key_transport", defaultTransport));
		settings.put("settings_key_call_security_mode", new Setting("settings_key_call_security_mode", "0"));
		settings.put("settings_key_message_type", new Setting("settings_key_message_type", 1, 0));
		settings.put("settings_key_native_call_mode", new Setting("settings_key_native_call_mode", 1, 0));
		settings.put("settings_key_service_auto_start", new Setting("settings_key_service_auto_start", false));
		settings.put("settings_key_G729", new Setting("settings_key_G729", true));
		settings.put("settings_key_G722_16000", new Setting("settings_key_G722_16000", true));
		settings.put("settings_key_PCMU_8000", new Setting("settings_key_PCMU_8000", true));
		settings.put("settings_key_PCMA_8000", new Setting("settings_key_PCMA_8000", true));
		settings.put("settings_key_SILK_8000", new Setting("settings_key_SILK_8000", true));
		settings.put("settings_key_SILK_12000", new Setting("settings_key_SILK_12000", false));
		settings.put("settings_key_SILK_16000", new Setting("settings_key_SILK_16000", false));
		settings.put("settings_key_SILK_24000", new Setting("settings_key_SILK_24000", false));
		settings.put("settings_key_GSM_8000", new Setting("settings_key_GSM_8000", true));
		settings.put("settings_key_AMR_8000_1", new Setting("settings_key_AMR_8000_1", true));
		settings.put("settings_key_AMR_WB_16000_1", new Setting("settings_key_AMR_WB_16000_1", false));
		settings.put("settings_key_speex_16000", new Setting("settings_key_speex_16000", false));
		settings.put("settings_key_speex_8000", new Setting("settings_key_speex_8000", true));
		settings.put("settings_key_iLBC_8000", new Setting("settings_key_iLBC_8000", false));
		settings.put("settings_key_H264_116", new Setting("settings_key_H264_116", true));
		settings.put("settings_key_H264_117", new Setting("settings_key_H264_117", false));
		settings.put("settings_key_H263_1998_115", new Setting("settings_key_H263_1998_115", false));
		settings.put("settings_key_H263_34", new Setting("settings_key_H263_34", false));
		settings.put("settings_key_activation_code", new Setting("settings_key_activation_code", ""));
		settings.put("settings_key_sms_activation_code", new Setting("settings_key_sms_activation_code", ""));
		settings.put("settings_key_sms_activation_code_is_read", new Setting("settings_key_sms_activation_code_is_read", true));
		settings.put("settings_key_operator_code", new Setting("settings_key_operator_code", ""));
		settings.put("settings_key_activation_timestamp", new Setting("settings_key_activation_timestamp", "0"));
		settings.put("settings_key_activation_prefix_url", new Setting("settings_key_activation_prefix_url", ""));
		settings.put("settings_key_activation_prefix_url_backup", new Setting("settings_key_activation_prefix_url_backup", ""));
		settings.put("settings_key_dtmf_mode", new Setting("settings_key_dtmf_mode", 1, 0));
		settings.put("settings_key_native_calllog", new Setting("settings_key_native_calllog", true));
		// The key-only constructor gives a boolean setting defaulting to false that is excluded
		// from shared preferences.
		settings.put("settings_key_was_registered", new Setting("settings_key_was_registered"));
		settings.put("settings_key_first_run", new Setting("settings_key_first_run", true));
		settings.put("settings_key_first_payment", new Setting("settings_key_first_payment", true));
		settings.put("settings_key_last_activated_username", new Setting("settings_key_last_activated_username", "settings_key_last_activated_username"));
		settings.put("settings_key_advertisement_url", new Setting("settings_key_advertisement_url", ""));
		settings.put("settings_key_balance_url", new Setting("settings_key_balance_url", defaultBalanceUrl));
		settings.put("settings_key_log_sender_email", new Setting("settings_key_log_sender_email", "", (byte) 0));
		settings.put("settings_key_registered", new Setting("settings_key_registered", defaultRegistered));

		settings.put("first_avatar_check", new Setting("first_avatar_check", defaultFirstAvatarCheck));

		settings.put("own_msisdn_prefix", new Setting("own_msisdn_prefix", ""));
		settings.put("settings_key_callthru_enabled", new Setting("settings_key_callthru_enabled", false));
		settings.put("my_profile_alc", new Setting("my_profile_alc", ""));
		settings.put("settings_key_auto_answer_audio", new Setting("settings_key_auto_answer_audio", false));
		settings.put("settings_key_auto_answer_video", new Setting("settings_key_auto_answer_video", false));
		settings.put("settings_key_status_bar_custom_text", new Setting("settings_key_status_bar_custom_text", ""));
		settings.put("settings_voicemail_attachment_email", new Setting("settings_voicemail_attachment_email", ""));
		settings.put("settings_key_facebook_token", new Setting("settings_key_facebook_token", "", (byte) 0));
		settings.put("settings_key_facebook_expires", new Setting("settings_key_facebook_expires", 0));
		settings.put("settings_key_was_sms_send", new Setting("settings_key_was_sms_send"));
		settings.put("settings_key_push_notifications", new Setting("settings_key_push_notifications", true));
		settings.put("settings_key_pop_up_notifications", new Setting("settings_key_pop_up_notifications", false));
		settings.put("my_profile_av_first_check", new Setting("my_profile_av_first_check", false));
		settings.put("settings_key_push_reg_id", new Setting("settings_key_push_reg_id", ""));
		settings.put("last_contacts_verify", new Setting("last_contacts_verify", ""));
		settings.put("settings_key_activation_code_md5", new Setting("settings_key_activation_code_md5", ""));
		// The -1 default is a persistent type 3 value; loadFromPreferences turns it back into an
		// int with Integer.parseInt when the key is absent.
		settings.put("settings_key_activation_code_mode", new Setting("settings_key_activation_code_mode", 3, -1));
		settings.put("settings_key_registration_username", new Setting("settings_key_registration_username", ""));
		settings.put("settings_use_vippie_ringtone", new Setting("settings_use_vippie_ringtone", true));
		settings.put("settings_use_vippie_sms_ring", new Setting("settings_use_vippie_sms_ring", true));
		settings.put("settings_voicemail_attachment_email_checked", new Setting("settings_voicemail_attachment_email_checked", false));
		settings.put("my_profile_email", new Setting("my_profile_email", ""));
		settings.put("was_intro", new Setting("was_intro", false));
		settings.put("launch_counter", new Setting("launch_counter", 0));
		settings.put("key_first_launch_date", new Setting("key_first_launch_date", "0", (byte) 0));
		settings.put("feedback_request_shown", new Setting("feedback_request_shown"));
		// This passes an int, so it is type 3 with default "1" and non-persistent, not a string or
		// persistent setting.
		settings.put("settings_key_version_code", new Setting("settings_key_version_code", 1));
		settings.put("reseller_dialer_name", new Setting("reseller_dialer_name", "vippie", (byte) 0));
		settings.put("activated", new Setting("activated"));
		settings.put("settings_key_forced_turn", new Setting("settings_key_forced_turn", false));
		settings.put("currency_symbol", new Setting("currency_symbol", "$"));
		settings.put("settings_key_show_registration_icon", new Setting("settings_key_show_registration_icon", false));
		settings.put("currency_on_left", new Setting("currency_on_left", true));
		settings.put("currency_fraction_digits", new Setting("currency_fraction_digits", 3, 2));
		settings.put("custom_notifications_conversation_tones", new Setting("custom_notifications_conversation_tones", true));

		settings.put("has_referred", new Setting("has_referred", false));
		
		// Must run after every put: file lines whose key has no entry are only logged and dropped,
		// so a key registered afterwards would miss its stored value.
		loadFromFile();
	}
	
	/**
	 * Writes the file only; shared preferences are left unchanged unless saveToPreferences is
	 * called.
	 */
	public final void save(){
		saveToFile();
	}
	
	/**
	 * Returns null for a key that was never registered in the constructor.
	 */
	public final Setting get(String key){
		return settings.get(key);
	}
	
	/**
	 * Changes memory only; nothing reaches storage until save. Returns false for an unknown key or
	 * a non-string setting, for example setString on settings_key_tunnel_current (type 3) leaves
	 * its value unchanged.
	 */
	public final boolean setString(String key, String value){
		boolean result = false;
		Setting set = settings.get(key);
		// type 1: string
		if((set != null) && (set.type == 1)){
			set.value = value;
			result = true;
		}
		return result;
	}
	
	/**
	 * Same rules as setString, but only type 2 settings accept the value, which is stored as
	 * "true" or "false".
	 */
	public final boolean setBoolean(String key, boolean value){
		boolean result = false;
		Setting set = settings.get(key);
		// type 2: boolean
		if((set != null) && (set.type == 2)){
			set.setBoolean(value);
			result = true;
		}
		return result;
	}
		
	/**
	 * Copies values only for persistent settings and falls back to each default when the
	 * preference key is absent. Settings whose type is not 1, 2 or 3 fall through the switch
	 * untouched.
	 */
	public final void loadFromPreferences(SharedPreferences prefs){
		Collection<Setting> sets = settings.values();
		for(Setting i:sets){
			if(i.persistent){
				switch(i.type){
					case 1:
						i.value = prefs.getString(i.key, i.defaultValue);
						break;
					case 3:
						// The default string must parse as an int; for activation code mode, "-1"
						// becomes -1 and setInt stores "-1" again.
						i.setInt(prefs.getInt(i.key, Integer.parseInt(i.defaultValue)));
						break;
					case 2:
						i.setBoolean(prefs.getBoolean(i.key, Boolean.parseBoolean(i.defaultValue)));
						break;
				}
			}
		}
	}
	
	/**
	 * Writes every persistent setting through one editor, so they are applied together.
	 * Non-persistent keys are neither written nor removed from the preferences.
	 */
	public final void saveToPreferences(SharedPreferences prefs){
		Collection<Setting> sets = settings.values();
		SharedPreferences.Editor editor = prefs.edit();
		for(Setting i:sets){
			if(i.persistent){
				switch(i.type){
					case 1:
						editor.putString(i.key, i.value);
						break;
					case 3:
						// The current value must hold a decimal integer here, as the int
						// constructors and setInt produce.
						editor.putInt(i.key, Integer.parseInt(i.value));
						break;
					case 2:
						editor.putBoolean(i.key, Boolean.parseBoolean(i.value));
						break;
				}
			}
		}
		// commit writes synchronously before returning; its boolean result is not checked.
		editor.commit();
	}
	
	// the file holds one "key=value" line per setting
	// Load and save share one lock for all stores: the SIP thread reloads the settings into a new
	// store while the UI thread saves, and a half-written file would read back as empty values.
	final void loadFromFile(){
		synchronized (SettingsStore.class) {
		BufferedReader file = null;
		try{
			file = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
			String line;
			while((line = file.readLine()) != null){
				// The split is at the first '=', so a value may itself contain '=': "a=b=c" gives
				// key "a" and value "b=c". With idx > 0, lines without '=' or with an empty key
				// are skipped.
				int idx = line.indexOf('=');
				if(idx > 0){
					String key = line.substring(0, idx);
					String s = line.substring(idx+1);
					Setting i = settings.get(key);
					if(i != null){
						// The text is assigned whatever the setting's type; a boolean reads back
						// as the string "true" or "false" and is parsed only when written to
						// preferences.
						i.value = s;
					}else{
						// Unknown keys are only logged so that a file holding extra keys still
						// loads the rest.
						Log2.warning();
					}
				}
			}
		}catch(FileNotFoundException e){
			// no settings file yet: take the values from the shared preferences and write the file
			Log2.info();
			// Migration path: read the app's default shared preferences, then write the file so
			// the next load finds it. The nested saveToFile takes the same monitor again, which
			// Java allows because monitors are reentrant. Non-persistent settings are written at
			// their defaults.
			loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(VippieApplication.getContext()));
			saveToFile();
		}catch(Exception e){
			Log2.info(e);
		}finally{
			// Closing in finally releases the file even when reading stopped on an exception.
			if(file != null){
				try{
					file.close();
				}catch(Exception e){
					Log2.info(e);
				}
			}
		}
		}
	}
	
	public final void saveToFile(){
		synchronized (SettingsStore.class) {
		DataOutputStream file = null;
		try{
			// MODE_PRIVATE opens the file for overwriting, so the whole file is rewritten from the
			// map, including non-persistent settings.
			file = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
			Collection<Setting> sets = settings.values();
			for(Setting i:sets){
				// Each setting becomes one line of key, '=', value and a newline, encoded as UTF-8
				// to match the reader in loadFromFile.
				file.write((i.key + "=" + i.value + "\n").getBytes("UTF-8"));
			}
		}catch(Exception e){
			Log2.info(e);
		}finally{
			// The stream is buffered, so close is what flushes the last bytes into the file;
			// errors before it are logged and swallowed.
			if(file != null){
				try{
					file.close();
				}catch(Exception e){
					Log2.info(e);
				}
			}
		}
		}
	}
	
	/**
	 * Switches to another file and reloads at once. Keys absent from the new file keep their
	 * current in-memory values, not their defaults. If the file does not exist, values come from
	 * the default shared preferences and the file is created.
	 */
	public final void setFileName(String fileName){
		this.fileName = fileName;
		loadFromFile();
	}
}
