/*
 * Fetches the voicemail settings through VoicemailApi.fetchSettings off the UI thread, then on the
 * UI thread either shows an error toast when nothing came back or hands the result to
 * MainVoicemailActivity.
 */
package unique.packagename.features.voicemail;

import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

final class FetchSettingsTask extends SettingsProgressTask {
    private VoicemailSettings settings;
    
    
    @Override
    protected final Object doInBackground(Object... params) {
        settings = VoicemailApi.fetchSettings();
        return null;
    }

    public FetchSettingsTask(MainVoicemailActivity activity, String dialogTitle, String dialogMessage) {
        super(activity, dialogTitle, dialogMessage);
    }

    @Override
    protected final void onTaskComplete() {
    	VoicemailSettings fetched = settings;
    	new StringBuilder("MainVoicemailActivity retrieved settings : ")
    	.append(fetched);
    	Log2.debug();
        if  ( fetched == null )
            Toast.makeText(activity,	R.string.voicemail_error_retrieving_settings, Toast.LENGTH_LONG).show();
        else {
        	// This becomes the baseline that saveSettingsIfChanged compares the form against, and
        	// while it stays null, leaving the screen never saves.
        	activity.savedSettings = fetched;
            activity.applySettings(fetched);
        }
    }
}
