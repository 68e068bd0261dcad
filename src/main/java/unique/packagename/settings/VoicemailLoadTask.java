/*
 * Fetches voicemail settings in the background and then, on the main thread, applies them to the
 * settings screen. When nothing came back it shows an error toast instead. The result travels
 * through a field, not through the task's return value.
 */
package unique.packagename.settings;

import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.features.voicemail.VoicemailApi;
import unique.packagename.features.voicemail.VoicemailSettings;

final class VoicemailLoadTask extends BaseSettingsTask {
	
	private VoicemailSettings loadedSettings;
	
	public VoicemailLoadTask(SettingsActivity activity, String title, String message) {
		super(activity, title, message);
	}

	@Override
	protected final void onSuccess() {
		VoicemailSettings settings = loadedSettings;
		new StringBuilder("MainVoicemailActivity retrieved settings : ").append(settings);
		Log2.debug();
		// The base class calls onSuccess whether or not the fetch worked, so a null result is the
		// failure case.
		if (settings == null) {
			Toast.makeText(activity, R.string.voicemail_error_retrieving_settings, Toast.LENGTH_LONG).show();
		}
		else {
			activity.applyVoicemailSettings(loadedSettings);
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Stored for onSuccess, which reads it after the background work has ended.
		loadedSettings = VoicemailApi.fetchSettings();
		return null;
	}

}
