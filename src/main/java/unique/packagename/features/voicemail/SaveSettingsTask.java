/*
 * Posts the form's settings to the server off the UI thread. On the UI thread it then toasts on
 * failure or applies the voicemail mode, records the settings as saved and finishes the activity.
 */
package unique.packagename.features.voicemail;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

final class SaveSettingsTask extends SettingsProgressTask {
    private boolean  saved;
    private VoicemailSettings settings;

    @Override
    protected final Object doInBackground(Object... params) {
    	saved = VoicemailApi.saveSettings(settings);
        return null;
    }

    public SaveSettingsTask(MainVoicemailActivity activity, VoicemailSettings settings, String dialogTitle, String dialogMessage) {
        super(activity, dialogTitle, dialogMessage);
        this.settings = settings;
    }

    @Override
    protected final void onTaskComplete() {
        // savedSettings is set even when the save failed, so the activity can still close; the
        // mode is applied only when saved.
        if  ( !saved   )
            Toast.makeText(activity,	R.string.voicemail_error_saving_settings, Toast.LENGTH_LONG).show();
        else
            MainVoicemailActivity.applyVoicemailMode(settings);
        activity.savedSettings = settings;
        activity.finish();
    }
    
    @Override
    protected final void onCancelled() {
        // This must run before super.onCancelled, which nulls activity through releaseActivity.
        activity.finish();
    	super.onCancelled();
    }
}
