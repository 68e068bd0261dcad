/*
 * In the shown code, the push flag decides whether an incoming push is handled or the cloud
 * service is disabled. The store returned by getPreferenceStore holds keyed values such as the
 * registered push token and the call-through switch, and save writes them back.
 */
package unique.packagename.settings;

import android.content.Context;

import com.jalvatra.settings.AccountSettings;

import java.io.File;

/**
 * Settings for an account, extended with more settings, the settings store and storage access.
 */
public interface SettingsProvider extends AccountSettings {
	public void setWasRegistered();
	public String getResellerDialerName();
	public boolean isBluetoothEnabled();
	public File getDataFile(Context context);
	public boolean wasRegistered();
	public SettingsStore getPreferenceStore();
	public boolean isVideoTabletFix();
	public int getStunMode();
	public int getTlsPort();
	public int getDefaultMode();
	public String getCountryIso();
	public Boolean getPushNotifications();
	public Boolean getPopUpNotifications();
	public String getRegistrationUsername();
	public boolean isSrvEnabled();
	public int getSecurityMode();
	public void load();
	public String getLanguage();
}
