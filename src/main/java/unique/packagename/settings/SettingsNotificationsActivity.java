/*
 * Extends the custom notification screen with group-chat tone, light and vibration settings, which
 * are kept in a second policy. applyPolicy loads policy 0 of "settings_global" into the inherited
 * policy and policy 1 into policy2, writes both into the shared preferences and refreshes every
 * summary. After that, a change to a group-chat preference updates its summary and is copied into
 * policy2, while other keys go to the superclass. finish saves policy2. Because policy2 is
 * assigned only in applyPolicy, that method must run before any group-chat change or finish.
 */
package unique.packagename.settings;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import com.northeastvoip.ocy.R;

import unique.packagename.contacts.CustomNotifications;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.SqlitePolicyDao;
import unique.packagename.settings.preference.VibrationPreference;
import unique.packagename.util.StringUtils2;

public class SettingsNotificationsActivity extends CustomNotifications {

	protected RingtonePreference groupChatTone;
	protected ListPreference groupChatLight;
	protected VibrationPreference groupChatVibration;
	
	protected Policy policy2;

	@Override
	public final int getPreferencesResId() {
		return R.xml.settings_notifications;
	}

	@Override
	public final void findPreferences() {
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		
		messageTonePref = (RingtonePreference) preferenceScreen.findPreference("custom_notifications_message_tone");
		callTonePref = (RingtonePreference) preferenceScreen.findPreference("custom_notifications_call_tone");
		useCustomPref = null;
		callCategoryPref = preferenceScreen.findPreference("custom_notifications_call_category");
		messageCategoryPref = preferenceScreen.findPreference("custom_notifications_message_category");
		messageLightPref = (ListPreference) preferenceScreen.findPreference("custom_notifications_message_light");
		messageVibrationPref = (VibrationPreference) preferenceScreen
				.findPreference("custom_notifications_message_vibration");
		callVibrationPref = (VibrationPreference) preferenceScreen.findPreference("custom_notifications_call_vibration");
		
		groupChatTone = (RingtonePreference) preferenceScreen.findPreference("custom_notifications_group_chat_tone");
		groupChatLight = (ListPreference) preferenceScreen.findPreference("custom_notifications_group_chat_light");
		groupChatVibration = (VibrationPreference) preferenceScreen.findPreference("custom_notifications_group_chat_vibration");
		
	}

	@Override
	public final void bindListeners() {
		groupChatTone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(groupChatTone.getKey(),String.valueOf(newValue));
				edit.commit();
				onMessageToneChanged();
				return false;
			}
		});
		super.bindListeners();
	}
	
	@Override
	public final void applyPolicy() {
		SqlitePolicyDao policyDao = new SqlitePolicyDao();
		policy = policyDao.loadPolicy("settings_global", 0);
		SharedPreferences.Editor edit = prefs.edit();
		writeValues(edit);
		
		policy2 = policyDao.loadPolicy("settings_global", 1);
		
		// The group-chat tone goes through the same editor as the values from writeValues, while
		// light and vibration are set on their preferences directly.
		edit.putString(groupChatTone.getKey(),policy2.messageRingtone);
		groupChatLight.setValue(policy2.messageLightColorHex);
		groupChatVibration.setVibrationType(policy2.messageVibrate);
		
		// The commit must come before refreshSummaries, because the tone summary reads the stored
		// tone back from prefs.
		edit.commit();

		refreshSummaries();
	}

	@Override
	public final void refreshSummaries() {
		updateGroupChatToneSummary();
		updateLightSummary();
		updateGroupChatVibrationSummary();
		
		super.refreshSummaries();
	}
	
	private void updateGroupChatToneSummary() {
		String tone = this.getGroupChatTone();
		groupChatTone.setSummary(getRingtoneTitle(tone));
	}

	private void updateLightSummary() {
		CharSequence entry = groupChatLight.getEntry();
		// A blank entry, as when the stored value matches no list entry, shows the "none" string
		// instead.
		if (StringUtils2.isBlank(entry)) {
			entry = getString(R.string.messages_light_string_none);
		}
		groupChatLight.setSummary(entry);
	}
	
	private void updateGroupChatVibrationSummary() {
		groupChatVibration.setSummary(groupChatVibration.getEntry());
	}

	private String getGroupChatTone() {
		// Falls back to the system default notification sound URI when no group-chat tone is
		// stored.
		return prefs.getString(groupChatTone.getKey(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
	}
	
	final void onMessageToneChanged() {
		updateGroupChatToneSummary();
		policy2.messageRingtone = getGroupChatTone();
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	// Each group-chat key updates its summary and the matching policy2 field. Keys of other
    	// preferences fall through to the superclass.
    	if (groupChatTone.getKey().equals(key)) {
    		onMessageToneChanged();
    	} else if (groupChatLight.getKey().equals(key)) {
    		updateLightSummary();
    		policy2.messageLightColorHex = groupChatLight.getValue();
    	} else if (groupChatVibration.getKey().equals(key)) {
    		updateGroupChatVibrationSummary();
    		policy2.messageVibrate = groupChatVibration.getVibrationType();
    	} else {
    		super.onSharedPreferenceChanged(sharedPreferences, key);
    	}
    }

    @Override
    public final void fetchPolicyValues() {

    }
    
    @Override
    public void finish() {
    	// Saves the group-chat policy first, then lets the superclass finish.
    	this.policy2.save();
		super.finish();
    }

	@Override
	public final String getToolbarTitle() {
		return getString(R.string.settings_notifications);
	}
}
