/*
 * Exposes the settings of the active profile as typed values, all backed by one SettingsStore
 * opened at construction under "settings_" plus the profile name. A single instance is created
 * lazily by getInstance, which on first creation upgrades stored settings below version 2 before
 * handing the instance out. Getters read one key each and turn it into a boolean, int, string or
 * object, returning a per-getter fallback when the value is missing or unparseable, or when its
 * lookup fails. Setters write one key and persist the whole store with saveToFile only when the
 * write is accepted.
 */
package unique.packagename.settings;

import android.content.Context;
import android.os.Environment;

import com.jalvatra.settings.PortRange;
import com.jalvatra.settings.TransportType;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.net.URLDecoder;

import unique.packagename.VippieApplication;
import unique.packagename.settings.profile.ActiveProfile;
import unique.packagename.util.DeviceUtils;

/**
 * Settings facade over the SettingsStore of the active settings profile. Each getter reads a fixed store
 * key and maps missing or unparseable values to a per-getter fallback.
 */
public class SettingsManagerImpl implements SettingsProvider {

	/**
	 * Shared singleton, read and written only while holding the class lock, in getInstance and
	 * resetInstance.
	 */
	private static SettingsManagerImpl instance = null;
	private Context context;
	/**
	 * Fixed for the life of this instance, so a later switch of the active profile is only seen
	 * after resetInstance and a fresh getInstance.
	 */
	private SettingsStore store;

	private SettingsManagerImpl(Context c) {
		this.context = c;
		this.store = new SettingsStore(c, "settings_" + ActiveProfile.getActiveProfileName(c));
	}

	/**
	 * Drops the cached instance so the next call to getInstance() creates a new one.
	 */
	public static void resetInstance() {
		// Uses the same lock as getInstance, so a reset cannot interleave with creation and
		// migration.
		synchronized (SettingsManagerImpl.class) {
			instance = null;
		}
	}

	/**
	 * Creates the instance on first use from the application context, then migrates it. A stored
	 * version of 0 or 1, such as "1", clears the push registration id and writes version 2. A
	 * missing or unparseable version reads as 2 and skips migration.
	 */
	public static SettingsManagerImpl getInstance() {
		synchronized (SettingsManagerImpl.class)
		{
			if (SettingsManagerImpl.instance == null)
			{
				instance = new SettingsManagerImpl(VippieApplication.getContext());

				int r = instance.getStoredVersion();

				if (r < 2)
				{
					String.format("SettingsManagerImpl settings version update from %d to %d ", r, 2);
					Log2.debug();

					if (r <= 1) {
						Log2.debug();
						// Clear the stored push registration id
						instance.store.get("settings_key_push_reg_id").value = "";
					}

					try
					{
						// A failure while setting or saving the version is logged, and the
						// instance is still returned with whatever is already in memory.
						instance.store.get("settings_key_version_code").setInt(2);
						instance.store.saveToFile();
					} catch (Exception e) {
						Log2.warning("Error on setting Settings Version", e);
					}
				}
			}

			return instance;
		}
	}

	@Override
	public final SettingsStore getPreferenceStore()
	{
		// Callers get this same store object, so anything they write through it is what every
		// getter here reads.
		return this.store;
	}

	/**
	 * Returns the stored bitrate only when the enable flag reads "true". For example, flag "true"
	 * with value "64" gives 64, while a false flag or the value "abc" gives 0, so 0 stands for no
	 * configured bitrate.
	 */
	@Override
	public final int getAudioBitrate() {
		boolean enabled = Boolean.parseBoolean(store.get("settings_key_audio_bitrate_enabled").value);
		if (enabled)
		{
			String sRate = store.get("settings_key_audio_bitrate").value;
			try
			{
				return Integer.parseInt(sRate);
			}
			catch (NumberFormatException nfe)
			{
				Log2.error();
			}
		}
		return 0;
	}

	@Override
	public final int getVideoBitrate() {
		// Same rule as getAudioBitrate, applied to the video keys.
		boolean enabled = Boolean.parseBoolean(store.get("settings_key_video_bitrate_enabled").value);
		if (enabled)
		{
			String sRate = store.get("settings_key_video_bitrate").value;
			try
			{
				return Integer.parseInt(sRate);
			}
			catch (NumberFormatException nfe)
			{
				Log2.error();
			}
		}
		return 0;
	}

	@Override
	public final PortRange getVideoResolution()
	{
		// Example: "640x480" or "640 x 480" split into two parts and give width 640, height 480.
		// Values such as "1280", "640X480" or one with a leading space yield a part count other
		// than two and give 0 by 0.
		String val = store.get("settings_key_video_resolution").value;
		// Split with space or with x delimiter
		String[] delimited = val.split("[ x]+");
		int width = 0;
		int height = 0;
		if (delimited.length == 2)
		{
			try
			{
				width = Integer.parseInt(delimited[0]);
				height = Integer.parseInt(delimited[1]);
			}
			catch (NumberFormatException nfe)
			{
				// If the height fails to parse, width has already been set, so it is reset here;
				// height was never assigned and is still 0, leaving both zero.
				width = 0;
				Log2.error();
			}
		}
		// Width goes in the first slot of the returned PortRange and height in the second.
		return new PortRange(width, height);
	}

	@Override
	public final int getVideoFrameRate() {
		// A missing or non-numeric rate falls through to 0.
		String val = store.get("settings_key_video_frame_rate").value;
		try
		{
			return Integer.parseInt(val);
		}
		catch (NumberFormatException nfe)
		{
			Log2.error();
		}
		return 0;
	}

    @Override
    public final boolean isServiceAutoStart()
    {
        // Boolean.parseBoolean never throws and gives false for null or for any text but "true" in
        // any case. So in this and the other boolean getters, a catch fallback applies only when
        // the lookup itself throws.
        try {
            return Boolean.parseBoolean(store.get("settings_key_service_auto_start").value);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
	public final boolean isBluetoothEnabled()
	{
		try {
			return Boolean.parseBoolean(store.get("settings_key_bluetooth").value);
		} catch (Exception e) {
			return false;
		}
	}

    @Override
    public final boolean isVibrationEnabled()
    {
        // Vibration falls back to on only when the lookup fails; a stored value other than "true"
        // still reads as off.
        try{
            return Boolean.parseBoolean(store.get("settings_key_vibration").value);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public final boolean isKeytonesEnabled() {
        try{
            return Boolean.parseBoolean(store.get("settings_key_keytones").value);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public final boolean isFrontCameraRotated() {
        try {
            return Boolean.parseBoolean(store.get("settings_key_video_preview_horizontal_flip_fix").value);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final boolean isVideoTabletFix()
    {
        try {
            return Boolean.parseBoolean(store.get("settings_key_video_tablet_fix").value);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final int getStunMode()
    {
        // Integer.parseInt throws on null or non-numeric text, so a missing or malformed mode
        // gives 1.
        try {
            return Integer.parseInt(store.get("settings_key_stun_mode").value);
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public final String getStunServer()
    {
        // No fallback here: the value is returned exactly as stored.
        return store.get("settings_key_stun_server").value;
    }

    @Override
    public final int getTlsPort()
    {
        try {
            return Boolean.parseBoolean(store.get("settings_key_video_front_camera").value) ? 2 : 1;
        } catch (Exception e) {
            return 2;
        }
    }

    @Override
    public final int getTransportMode()
    {
        try {
            // A missing or non-numeric transport gives 0.
            return Integer.parseInt(store.get("settings_key_transport").value);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final int getDefaultMode()
    {
        // Zero-based position of the default mode
        return SettingsMode.DEFAULT - 1;
    }

    @Override
    public final String getTurnPassword()
    {
        // The fallback here and in the other string getters applies only when the lookup throws;
        // an empty stored value is returned unchanged.
        try {
            return store.get("settings_key_turn_password").value;
        } catch (Exception e) {
            return "1234";
        }
    }

    @Override
    public final String getTurnUsername()
    {
        try {
            return store.get("settings_key_turn_username").value;
        } catch (Exception e) {
            return "test";
        }
    }

    @Override
    public final boolean isTurnEnabled()
    {
        try {
            return Boolean.parseBoolean(store.get("settings_key_enabled_turn").value);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final String getTurnServer()
    {
        try {
            return store.get("settings_key_turn_server").value;
        } catch (Exception e) {
            return "turn_disabled";
        }
    }

    @Override
    public final String getTurnRealm()
    {
        try {
            return store.get("settings_key_turn_realm").value;
        } catch (Exception e) {
            return "VoipTurn";
        }
    }

    @Override
    public final boolean isContactRewriteAllowed()
    {
        try {
            return Boolean.parseBoolean(store.get("settings_key_allow_contact_rewrite").value);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final int getMessageType()
    {
        try {
            return Integer.parseInt(store.get("settings_key_message_type").value);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final boolean isNativeCallLogEnabled()
    {
        try {
            return Boolean.parseBoolean(store.get("settings_key_native_calllog").value);
        } catch (Exception e) {
            return true;
        }
    }

	@Override
	public final String getCountryCode()
	{
		try {
			return store.get("settings_key_country_code").value;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final String getCountryIso()
	{
		try {
			return store.get("settings_key_country_iso").value;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final String getUsername()
	{
		try {
			return store.get("settings_key_user_name").value;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final String getPassword()
	{
		try {
			return store.get("settings_key_password").value;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final String getDisplayName()
	{
		try {
			return store.get("settings_key_display_name").value;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final String getSipServer()
	{
		try {
			return store.get("settings_key_sip_server").value;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final int getSipPort()
	{
		try {
			// A missing or non-numeric port gives 5060, which getLocalUri treats as the port to
			// leave out of the host.
			return Integer.parseInt(store.get("settings_key_sip_port").value);
		} catch (Exception e) {
			return 5060;
		}
	}

	@Override
	public final boolean isAutoRegister()
	{
		try {
			// "2" gives true and any other number gives false; a missing or unparseable value is
			// logged and gives true.
			return Integer.parseInt(store.get("settings_key_sip_presence_publish_method").value) == 2;
		} catch (Exception e) {
			Log2.debug(e);
			return true;
		}
	}
	/**
	 * The fallback of 2 equals the target version, so getInstance treats a store without a version
	 * code as already up to date.
	 */
	private int getStoredVersion() {
		try {
			return Integer.parseInt(store.get("settings_key_version_code").value);
		} catch (Exception e) {
			return 2;
		}
	}

	/**
	 * The phone number the account registered with. The stored value is URL-decoded, e.g.
	 * "%2B48" gives "+48", and malformed escapes give "".
	 */
	@Override
	public final String getPhoneNumber()
	{
		try {
			return URLDecoder.decode(store.get("settings_key_registration_username").value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
	    
	@Override
	public final String getOutboundProxy()
	{
		try {
			return store.get("settings_key_outbound_proxy").value;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final String getAuthUserName()
	{
		try {
			return store.get("settings_key_auth_user_name").value;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final File getDataFile(Context c)
	{
		// Builds the path cacheDir/Vippie/zrtp/vippie.zid, creating the folders but not the file
		// itself.
		File dataFolder = null;
		Environment.getExternalStorageDirectory().canWrite();
		File rootDataFolder = c.getCacheDir();
		File appFolder;

		if (rootDataFolder.canWrite())
		{
			appFolder = new File(rootDataFolder.getAbsolutePath() + File.separator + "Vippie");
			if (!appFolder.exists()) {
				appFolder.mkdirs();
				new StringBuilder("SettingManagerImpl Create directory ").append(appFolder.getAbsolutePath());
				Log2.debug();
			}
		}
		else
		{
			appFolder = null;
		}
		// When the cache directory is not writable, dataFolder stays null, and the returned File
		// holds the bare name "vippie.zid" with no parent.
		if (appFolder != null) {
			dataFolder = new File(appFolder.getAbsoluteFile() + File.separator + "zrtp");
			dataFolder.mkdirs();
		}
		return new File(dataFolder, "vippie.zid");
	}

	@Override
	public final Boolean getPushNotifications()
	{
		// Push notifications need both the stored flag and SDK level 8 or higher; a missing
		// setting gives false.
		Setting s = store.get("settings_key_push_notifications");

		if (s != null)
		{
			return Boolean.parseBoolean(s.value) && DeviceUtils.getSdkVersion() >= 8;
		}
		else
		{
			return false;
		}
	}

	@Override
	public final Boolean getPopUpNotifications()
	{
		Setting s = store.get("settings_key_pop_up_notifications");

		if (s != null)
		{
			return Boolean.parseBoolean(s.value);
		}
		else
		{
			return false;
		}
	}

	@Override
	public final String getLogSenderEmail()
	{
		Setting s = store.get("settings_key_log_sender_email");
		if (s != null)
		{
			return s.value;
		}
		return "";
	}

	@Override
	public final String getAvatarLastChange()
	{
		Setting s = store.get("my_profile_alc");
		if (s != null)
		{
			return s.value;
		}
		return "";
	}

	@Override
	public final String getResellerDialerName()
	{
		Setting s = store.get("reseller_dialer_name");
		if (s != null)
		{
			return s.value;
		}
		return "vippie";
	}

	@Override
	public final boolean wasRegistered()
	{
		Setting s = store.get("settings_key_was_registered");
		if (s != null)
		{
			return Boolean.parseBoolean(s.value);
		}
		return false;
	}

	@Override
	public final void setVoicemailEnabled(boolean b)
	{
		// The store is saved only when setBoolean reports success; otherwise a warning is logged
		// and nothing is persisted. The other setters in this class follow the same pattern.
		if (store.setBoolean("settings_voicemail_enabled", b))
		{
			store.saveToFile();
			Log2.verbose();
		}
		else
		{
			Log2.warning();
		}		
	}

	@Override
	public final void setSipServer(String server)
	{
		if (store.setString("settings_key_sip_server", server))
		{
			store.saveToFile();
			Log2.verbose();
		}
		else
		{
			Log2.warning();
		}		
	}

	@Override
	public final void setLogSenderEmail(String email)
	{
		if (store.setString("settings_key_log_sender_email", email))
		{
			store.saveToFile();
			String.format("LogSenderEmail changed to: %s", email);
			Log2.verbose();
		}
		else
		{
			Log2.warning();
		}		
	}

	@Override
	public final String getRegistrationUsername()
	{
		Setting s = store.get("settings_key_registration_username");
		if (s != null)
		{
			return s.value;
		}
		return "";
	}

	@Override
	public final void setAvatarLastChange(String time)
	{
		if (store.setString("my_profile_alc", time))
		{
			store.saveToFile();
			Log2.verbose();
		}
		else
		{
			Log2.warning();
		}		
	}

	@Override
	public final String getVoicemailEmail()
	{
		Setting s = store.get("settings_voicemail_attachment_email");
		if (s != null)
		{
			return s.value;
		}
		return "";
	}

	@Override
	public final boolean isRegistered()
	{
		try
		{
			return Boolean.parseBoolean(store.get("settings_key_registered").value);
		}
		catch (Exception e)
		{
			// Falls back to the store's static default rather than to a literal;
			// isFirstAvatarCheck does the same.
			return SettingsStore.defaultRegistered;
		}
	}

	@Override
	public final void setVoicemailEmail(String email)
	{
		if (store.setString("settings_voicemail_attachment_email", email))
		{
			store.saveToFile();
			Log2.verbose();
		}
		else
		{
			Log2.warning();
		}		
	}

	@Override
	public final void setCallthroughEnabled(boolean b)
	{
		if (store.setBoolean("settings_key_callthru_enabled", b))
		{
			store.saveToFile();
			Log2.verbose();
		}
		else
		{
			Log2.warning();
		}			
	}

	@Override
	public final boolean isVippieRingtoneEnabled()
	{
		Setting s = store.get("settings_use_vippie_ringtone");
		if (s != null)
		{
			return Boolean.parseBoolean(s.value);
		}
		return false;
	}

	@Override
	public final SipUri getLocalUri()
	{
		String user = getUsername();
		String host = getSipServer();
		int port = getSipPort();
		String displayName = getDisplayName();

		// Example: server "h" with port 5070 gives host "h:5070". Port 5060, including the
		// fallback for a bad stored port, leaves the host bare.
		if (port != 5060)
		{
			host = host + ":" + port;
		}
		return SipUri.create(user, host, displayName, "");
	}

	@Override
	public final boolean isVoicemailEnabled()
	{
		// A missing setting counts as enabled here, unlike most getters in this class, which
		// default to false.
		Setting s = store.get("settings_voicemail_enabled");
		if (s != null)
		{
			return Boolean.parseBoolean(s.value);
		}
		else
		{
			return true;
		}
	}

	@Override
	public final boolean isIntroShown()
	{
		Setting s = store.get("was_intro");
		if (s != null)
		{
			return Boolean.parseBoolean(s.value);
		}
		return false;
	}

	@Override
	public final boolean isAvatarFirstCheckDone()
	{
		Setting s = store.get("my_profile_av_first_check");
		if (s != null)
		{
			return Boolean.parseBoolean(s.value);
		}
		return false;
	}

	@Override
	public final boolean isConversationTonesEnabled() {
		// Nothing catches a failure from the lookup here, so it reaches the caller. The same holds
		// for isTurnForced, isReferralChecked, isRegistrationIconShown and isSrvEnabled.
		return Boolean.parseBoolean(store.get("custom_notifications_conversation_tones").value);
	}

	@Override
	public final boolean isFirstAvatarCheck()
	{
		try
		{
			return Boolean.parseBoolean(store.get("first_avatar_check").value);
		}
		catch (Exception e)
		{
			return SettingsStore.defaultFirstAvatarCheck;
		}
	}

	@Override
	public final boolean isTurnForced()
	{
		return Boolean.parseBoolean(store.get("settings_key_forced_turn").value);
	}

    @Override
    public final boolean isReferralChecked() {
        return Boolean.parseBoolean(store.get("has_referred").value);
    }

    @Override
	public final boolean isRegistrationIconShown()
	{
		return Boolean.parseBoolean(store.get("settings_key_show_registration_icon").value);
	}

    /**
     * Always stores true for "settings_key_was_registered", which wasRegistered reads back.
     */
    @Override
	public final void setWasRegistered() {
		boolean wasRegistered = true;
		if (store.setBoolean("settings_key_was_registered", wasRegistered))
		{
			store.saveToFile();
			String.format("wasRegistered changed to: %b", wasRegistered);
			Log2.verbose();
		}
		else
		{
			Log2.warning();
		}
	}

	@Override
	public void setReferralChecked() {
		// The store is saved whether or not setBoolean reports success, unlike the other setters.
		store.setBoolean("has_referred", true);
		store.saveToFile();
	}

	/**
	 * SRV lookup of the SIP server stays on until automatic server selection is disabled.
	 */
	@Override
	public final boolean isSrvEnabled() {
		// A missing value, or any text other than "true", reads as false here, so SRV stays
		// enabled by default.
		return !Boolean.parseBoolean(store.get("settings_disable_auto_server").value);
	}

	@Override
	public final int getSecurityMode() {
		try {
			return Integer.parseInt(store.get("settings_key_call_security_mode").value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reads the settings file again, so values written by another instance are seen.
	 */
	@Override
	public final void load() {
		store.loadFromFile();
	}

	@Override
	public final String getLanguage() {
		// Comes from the JVM default locale rather than from the store, for example "en".
		return java.util.Locale.getDefault().getLanguage();
	}

}
