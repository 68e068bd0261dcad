/*
 * Fetches the whole plan list with the "getPlans" method. A cancelable progress dialog is shown in
 * the given Activity until the result is handled.
 */
package unique.packagename.features.plans.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.northeastvoip.ocy.R;

public final class GetPlansTask extends BasePlanTask {

	private Activity		 activity;
	private ProgressDialog	progressDialog;

	@Override
	protected final void onPostExecute(Object result) {
		handleResult((String) result);
	}

	public GetPlansTask(PlanTaskListener listener, Activity activity) {
		super(listener);
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public final void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task. AsyncTask then skips onPostExecute, so
				// neither handleResult nor the listener runs.
				GetPlansTask.this.cancel(true);
			}
		});
		progressDialog.setMessage(activity.getString(R.string.profile_progress_message));
		progressDialog.show();
	}

	@Override
	protected final void handleResult(String result) {
		// The dialog is dismissed only while it is showing and the activity is not finishing. The
		// listener is called in every case.
		if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing())
			progressDialog.dismiss();
		super.handleResult(result);
	}

	@Override
	protected final String getMethodName() {
		return "getPlans";
	}
}
