/*
 * Base for the fetch and save tasks, tying each to MainVoicemailActivity behind a cancellable
 * progress dialog; dismissing the dialog cancels the task. Completion or cancellation hides the
 * dialog, then clears the activity's settingsTask field and the task's activity reference so
 * another task can start. Subclasses do their work in doInBackground and their UI-thread result
 * handling in onTaskComplete.
 */
package unique.packagename.features.voicemail;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

abstract class SettingsProgressTask extends AsyncTask implements DialogInterface.OnDismissListener {
    private String  dialogTitle;
    private String  message;
    protected MainVoicemailActivity   activity;
    ProgressDialog  progressDialog;

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        showProgress(false);
        // A finishing activity gets no result handling, but releaseActivity must still run last,
        // since onTaskComplete uses activity.
        if ( !activity.isFinishing() ) {
            onTaskComplete();
        }
        releaseActivity();
    }

    public SettingsProgressTask(MainVoicemailActivity activity, String dialogTitle, String dialogMessage) {
        message = dialogMessage;
        this.dialogTitle = dialogTitle;
        this.activity = activity;
        // The dialog opens as soon as the task is built, and the null check in showProgress keeps
        // onPreExecute from opening a second one.
        showProgress(true);
    }

    /**
     * Called after the background work has finished, unless the activity is finishing.
     */
    protected abstract void onTaskComplete();
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
        showProgress(false);
        releaseActivity();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if ( message != null ) {
            showProgress(true);
        }
    }

    private void showProgress(boolean visible) {
        if  ( activity.isFinishing() )
            return;
        if  ( visible ) {
            if  ( progressDialog == null ) {
                progressDialog = ProgressDialog.show(activity, dialogTitle, this.message);
                progressDialog.setCancelable(true);
                progressDialog.setOnDismissListener(this);
            }
        }
        else {
            if  ( progressDialog != null ) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        cancel(true);
    }

    private void releaseActivity() {
        activity.settingsTask = null;
        activity = null;
    }
}
