package unique.packagename.settings;

import android.content.Context;

import com.jalvatra.settings.AccountSettings;

import java.io.File;

/**
 * Settings for an account, extended with session, login, first-run and storage access.
 */
public interface SettingsProvider extends AccountSettings {
	public void resetSession();
	public String getAccessToken();
	public boolean isLoggedIn2();
	/**
	 * The context is needed to resolve where the data file lives.
	 */
	public File getDataFile(Context context);
	public boolean isFirstRun();
	public SettingsStore getPreferenceStore();
}
