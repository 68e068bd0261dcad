/*
 * Fetches one plan's details by adding a "pm" parameter, holding a JSON object with the plan id,
 * to the base "m" parameter.
 */
package unique.packagename.features.plans.tasks;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlanTask extends BasePlanTask {

	protected int planId;

	public GetPlanTask(PlanTaskListener listener, int planId) {
		super(listener);
		this.planId = planId;
	}

	@Override
	protected String getMethodName() {
		return "getPlan";
	}

	@Override
	protected final List<NameValuePair> buildParams() {

		// For example, planId 7 gives "m"="getPlan" and "pm"={"id":7}. Because this method is
		// final, BuyPlanTask and CancelPlanTask send the same "pm" with their own "m".
		List<NameValuePair> params = super.buildParams();
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", planId);
			NameValuePair planId = new BasicNameValuePair("pm", jo.toString());
			params.add(planId);
		} catch (JSONException e) {
			Log.w("Problem with parsing JSON in GetSinglePlanAsyncTask", e);
			// Returning null makes sendRequest skip the request.
			params = null;
		}
		return params;
	}

}
