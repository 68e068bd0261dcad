/*
 * Runs one authenticated POST to the "/pl.ashx" endpoint in the background and hands the body to a
 * PlanTaskListener in onPostExecute. Subclasses choose the server method through getMethodName and
 * may add to buildParams.
 */
package unique.packagename.features.plans.tasks;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.net.AuthenticatedHttpRequest;
import unique.packagename.net.HttpPostRequest;

import com.jalvatra.log.Log2;

public abstract class BasePlanTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		return sendRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	/**
	 * If this is null, handleResult drops the result.
	 */
	protected PlanTaskListener listener;

	public BasePlanTask(PlanTaskListener listener) {
		super();
		this.listener = listener;
	}

	protected abstract String getMethodName();

	protected List<NameValuePair> buildParams() {
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		// Every request carries "m", which names the server method.
		NameValuePair methodNameParam = new BasicNameValuePair("m", getMethodName());
		params.add(methodNameParam);

		return params;
	}

	private String sendRequest() {
		Log2.info();
		String response = "";
		HttpPostRequest r = new AuthenticatedHttpRequest();
		List<NameValuePair> params = buildParams();
		// A null from buildParams means the parameters could not be built. No request is sent, and
		// "001" is returned instead.
		if (params == null) {
			// parameters could not be built
			response = "001";
		} else {
			try {
				response = r.executePost(params, VippieApplication.getStartupHelper().resolveUrl("/pl.ashx"));
			} catch (Exception e) {
				Log2.warning("PlansAsyncTask request error", e);
			}
		}
		return response;
	}

	protected void handleResult(String result) {
		if (listener != null) {
			if (!result.equals(""))
				listener.onResult(result);
			else
				listener.onEmpty(result);
		}
	}
}
