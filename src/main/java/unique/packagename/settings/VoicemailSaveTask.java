/*
 * Saves voicemail settings in the background. On the main thread it then turns voicemail on or off
 * locally, subscribes or unsubscribes to match, and tells the screen the save is done. With
 * finishOnSuccess the screen closes afterwards, and a cancel also closes it.
 */
package unique.packagename.settings;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

import unique.packagename.VippieApplication;
import unique.packagename.features.voicemail.VoicemailApi;
import unique.packagename.features.voicemail.VoicemailSettings;

final class VoicemailSaveTask extends BaseSettingsTask {

	private VoicemailSettings settings;
	private boolean finishOnSuccess;
	private boolean saveSucceeded;

	public VoicemailSaveTask(SettingsActivity activity, VoicemailSettings settings, String title, String message, boolean finishOnSuccess) {
		super(activity, title, message);
		this.settings = settings;
		this.finishOnSuccess = finishOnSuccess;
	}

	@Override
	protected final void onSuccess() {
		if (!saveSucceeded) {
			Toast.makeText(activity, R.string.voicemail_error_saving_settings, Toast.LENGTH_LONG).show();
			// Local state stays as it was; a save made on leaving still lets the screen close.
			if (finishOnSuccess) {
				activity.onVoicemailSaved();
				activity.finish();
			}
			return;
		}
		
		VippieApplication.getVoicemail();
		// A mode of "-1" disables voicemail and any other value enables it; for example, "-1"
		// gives enabled false, which stores false and unsubscribes.
		boolean enabled = settings.mode.equals("-1") == false;
		VippieApplication.getSettings().setVoicemailEnabled(enabled);
		if( enabled ){
			VippieApplication.getSipManager().getVoicemailSubscription().subscribe();
		}
		else {
			VippieApplication.getSipManager().getVoicemailSubscription().unsubscribe();			
		}
		activity.onVoicemailSaved();
		
		if (finishOnSuccess) {
			activity.finish();
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Kept for onSuccess, which the base class calls whether or not the save worked.
		saveSucceeded = VoicemailApi.saveSettings(settings);
		return null;
	}

	@Override
	protected final void onCancelled() {
		// Must come before super, because super.onCancelled nulls activity.
		activity.finish();		
		super.onCancelled();
	}

}
