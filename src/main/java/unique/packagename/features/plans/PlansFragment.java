/*
 * Shows the plans screen. On each resume it requests the plan list with GetPlansTask, parses the
 * JSON array into Plan objects and installs a new PlanListAdapter. Tapping a row opens
 * PlanInfoFragmentActivity with that Plan as the "key_plan" extra, and the terms row opens
 * SimpleWebView at the plan_terms_uri string. The activity and itemClickListener fields are set in
 * onCreateView and read by the async callback.
 */
package unique.packagename.features.plans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.BaseScreenListFragment;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.plans.tasks.GetPlansTask;
import unique.packagename.features.plans.tasks.PlanTaskListener;

public final class PlansFragment extends BaseScreenListFragment implements AdapterView.OnItemClickListener {

	private RelativeLayout				   termsRow;
	PlanListAdapter						  adapter;
	Activity								 activity;
	/**
	 * Set to this fragment in onCreateView. The result callback attaches it after each new adapter
	 * is installed.
	 */
	android.widget.AdapterView.OnItemClickListener itemClickListener;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.plansactivity, container, false);
		termsRow = (RelativeLayout) v.findViewById(R.id.plan_terms_row);
		// This activity is the context given both to GetPlansTask and to the adapter. onResume
		// depends on it having been set here first.
		activity = getActivity();
		itemClickListener = this;

		termsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				String uri = getString(R.string.plan_terms_uri);
				Intent intent = new Intent(getActivity(), SimpleWebView.class);
				SimpleWebView.putUri(intent, uri);
				SimpleWebView.putZooming(intent);
				startActivity(intent);
			}
		});

		return v;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public final void onResume() {

		super.onResume();
		// A new request runs on every resume, so coming back from the detail screen reloads the
		// list and replaces the adapter.
		PlanTaskListener listener = new PlanTaskListener() {
			@Override
			public final void onResult(String result) {
				try {
					ArrayList<Plan> planList = new ArrayList<Plan>();
					JSONArray ja = new JSONArray(result);
					for (int i = 0; i < ja.length(); i++) {
						Plan plan = new Plan();
						JSONObject jo = ja.getJSONObject(i);
						// getString, getInt, getDouble and getBoolean throw JSONException when a
						// key is missing, so one incomplete entry drops the whole list. "pr" and
						// "dl" use opt, which falls back to false and 0.
						plan.title = jo.getString("n");
						plan.description = jo.getString("ds");
						plan.planId = jo.getInt("id");
						plan.subscribed = jo.optBoolean("pr");
						plan.unitType = jo.getInt("pn");
						plan.amount = jo.getDouble("pc");
						plan.price = jo.getDouble("sc");
						plan.active = jo.getBoolean("a");
						plan.available = jo.getBoolean("av");
						plan.expiryDate = jo.getString("ex");
						plan.duration = jo.optInt("dl");
						planList.add(plan);
					}
					// The response can arrive after the view is gone. Then there is no list to
					// fill, and the parsed plans are discarded.
					if (getView() == null) {
						return;
					}
					adapter = new PlanListAdapter(planList, activity);
					setListAdapter(adapter);

					getListView().setOnItemClickListener(itemClickListener);
				} catch (JSONException e) {
					Log2.info("Error while parsing response Plan JSON", e);
				}
			}

			@Override
			public final void onEmpty(String result) {
			}
		};
		new GetPlansTask(listener, activity).execute();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// The position indexes the adapter's list. The Plan passed on is the same object the
		// adapter may have filled with timeLeft and features.
		final Plan plan = (Plan) getListAdapter().getItem(position);
		final Intent intent = new Intent(getActivity(), PlanInfoFragmentActivity.class);
		intent.putExtra("key_plan", plan);
		startActivity(intent);
	}

	@Override
	public final String getTitle(Context c) {
		return c.getString(R.string.plan_title);
	}
}
