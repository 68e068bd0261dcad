/*
 * Buys a plan by posting "buyPlan" with GetPlanTask's id parameter. A progress dialog stays up
 * while the request runs. The response is classified by its content: a purely numeric body goes to
 * onEmpty.
 */
package unique.packagename.features.plans.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import com.northeastvoip.ocy.R;

import unique.packagename.util.StringUtils2;

import com.jalvatra.log.Log2;

public class BuyPlanTask extends GetPlanTask {

	public BuyPlanTask(PlanTaskListener listener, int planId, Context context) {
		super(listener, planId);
		this.context = context;
	}

	private ProgressDialog	 progressDialog;
	private Context				 context;


	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is dismissed in handleResult, so it must exist before the result arrives.
		// AsyncTask.execute guarantees this by calling onPreExecute first.
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait));
	}

	@Override
	protected String getMethodName() {
		return "buyPlan";
	}

	@Override
	protected final void handleResult(String result) {
		progressDialog.dismiss();

		// A blank body, for example from a failed request, becomes "999" and so reaches
		// onEmpty("999"). "001" from failed parameter building also goes to onEmpty.
		if (StringUtils2.isBlank(result))
			result = "999";
		Log2.debug();
		if (listener != null) {
			// a purely numeric response is an error code
			if (!result.matches("\\d+"))
				listener.onResult(result);
			else
				listener.onEmpty(result);
		}
	}
}
