/*
 * Shows one plan, lets the user buy, extend or cancel it, and lists its features with the time
 * left. onViewCreated reads the plan from the host activity's intent and either fills the purchase
 * view or calls updateButtons for an active plan. Features come from the parcel or, if absent,
 * from a GetPlanTask whose loadCallback parses them and the remaining usage. Buy and cancel both
 * pass through a confirm dialog. buyCallback handles both tasks' replies, updates the plan's flags
 * and expiry, asks the balance provider to refresh, and reloads the plan details.
 */
package unique.packagename.features.plans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.BaseScreenListFragment;
import unique.packagename.VippieApplication;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.features.balance.BalanceKeys;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.plans.tasks.BuyPlanTask;
import unique.packagename.features.plans.tasks.CancelPlanTask;
import unique.packagename.features.plans.tasks.GetPlanTask;
import unique.packagename.features.plans.tasks.PlanTaskListener;
import unique.packagename.util.StringUtils2;

public final class PlanInfoFragment extends BaseScreenListFragment {

	Plan plan;
	private RelativeLayout termsRow;
	private LinearLayout valueLayout;
	private TextView timeLeftView;
	private TextView descriptionView;
	private TextView priceView;
	private TextView actionButton;
	/**
	 * Set in onCreateView from the host activity; the dialogs, toasts, tasks and time-left
	 * formatting all use it.
	 */
	Context context;
	PlanTaskListener loadCallback;
	PlanTaskListener buyCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.plan_info_activity, container,
				false);

		actionButton = (TextView) v
				.findViewById(R.id.plan_info_row_buy_click_receiver);
		priceView = (TextView) v.findViewById(R.id.plan_info_row_value);
		descriptionView = (TextView) v
				.findViewById(R.id.plan_info_destrtipction);
		valueLayout = (LinearLayout) v
				.findViewById(R.id.plan_info_row_layout_value_destrtiption);
		timeLeftView = (TextView) v.findViewById(R.id.plan_info_time_left);
		termsRow = (RelativeLayout) v.findViewById(R.id.plan_terms_row);
		context = getActivity();

		// Bound here because the button starts in the buy state; updateButtons may later replace
		// the listener.
		bindBuyClick();
		loadCallback = new PlanTaskListener() {

			@Override
			public void onResult(String result) {
				Log2.debug();

				try {
					JSONObject json = new JSONObject(result);
					// Reads the reply's "tp" array. Each element needs an "n" name, and the first
					// also needs "as", "ut" and "ft" for formatDuration. A missing key stops the
					// update at that step, so features may already be shown when the time left is
					// not.
					JSONArray features = json.getJSONArray("tp");
					ArrayList<String> featuresNames = parseFeatureNames(features);
					showFeatures(featuresNames);
					plan.timeLeft = formatDuration(context, features);
					updateTimeLeft();
				} catch (JSONException e) {
					Log2.info(e);

				}

			}

			@Override
			public void onEmpty(String message) {

			}
		};
		buyCallback = new PlanTaskListener() {

			@Override
			public void onResult(String result) {
				JSONObject json;
				try {
					Log2.debug();
					json = new JSONObject(result);
					int id = json.getInt("id");
					// A reply for another plan id is ignored, so only this screen's plan is
					// updated.
					if (plan.planId == id) {
						showMessage("Transaction has been accomplished");
						// available becomes false when "av" is absent.
						plan.available = json.optBoolean("av");
						updateButtons();
						VippieApplication
								.getFeatureManager()
								.getBalanceProvider()
								.handleAction(
										BalanceKeys.REFRESH);
						// Set after updateButtons, so the text drawn there keeps the old expiry
						// until the reloaded plan calls updateTimeLeft.
						plan.expiryDate = json.getString("ex");
						new GetPlanTask(loadCallback, plan.planId)
								.execute();
					}

				} catch (JSONException e) {
					Log2.info(e);
				}

			}

			@Override
			public void onEmpty(String message) {

				// The message must be a decimal status code, or parseInt throws. Codes 442 and 999
				// show a message, and any other code is ignored.
				int status = Integer.parseInt(message);
				switch (status) {
				case 442:
					showMessage(getString(R.string.plan_info_not_enough_money));
					break;
				case 999:
					showToast(getString(R.string.plan_info_cannot_connect_with_server));
					break;
				}

			}
		};

		termsRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTerms();

			}
		});
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Requires the host activity's intent extras to carry the Plan under "key_plan".
		plan = getActivity().getIntent().getExtras()
				.getParcelable("key_plan");
		setActionBarTitle(plan.title);
		// An active plan gets the time-left view and a buy, extend or cancel button. Otherwise the
		// description and price are shown with the buy button bound in onCreateView.
		if (plan.active)
			updateButtons();
		else {
			actionButton.setVisibility(View.VISIBLE);
			valueLayout.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(plan.description);
			timeLeftView.setVisibility(View.GONE);
			priceView.setText(CurrencyFormatter.format2(plan.price));
		}
		// A parcel without features triggers a fetch, and loadCallback then also fills timeLeft.
		if (plan.features == null) {
			new GetPlanTask(loadCallback, plan.planId)
					.execute();
		} else {
			showFeatures(plan.features);
		}

		super.onViewCreated(view, savedInstanceState);
	}

	void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	void openTerms() {
		// The terms address comes from a string resource and opens in SimpleWebView.
		String url = getString(R.string.plan_info_terms_uri);
		Intent intent = new Intent(context, SimpleWebView.class);
		SimpleWebView.putUri(intent, url);
		SimpleWebView.putZooming(intent);
		startActivity(intent);
	}

	void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * The task runs only on Confirm. Cancel just closes the dialog and the task is never executed.
	 */
	void showConfirmDialog(final BuyPlanTask task) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Please confirm");
		builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				task.execute();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	final void updateButtons() {
		// Subscribed and not available gives cancel; subscribed and available gives extend;
		// anything else gives buy. Only the buy and extend branches set the price text, and the
		// value layout and description are hidden in every case.
		if (plan.subscribed && !plan.available) {
			actionButton.setText(R.string.plan_info_cancel);
			actionButton.setBackgroundResource(R.color.red);
			actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CancelPlanTask task = new CancelPlanTask(buyCallback, plan.planId, context);
					showConfirmDialog(task);

				}
			});
		} else {
			if (plan.available && plan.subscribed) {
				actionButton.setText(R.string.plan_info_extend);
			} else {
				actionButton.setText(R.string.plan_info_buy);
			}
			actionButton.setBackgroundResource(R.color.vippie_green);
			// Rebinding is needed because an earlier cancel state may have replaced the listener;
			// extend and buy both run a BuyPlanTask.
			bindBuyClick();
			priceView.setText(CurrencyFormatter.format2(plan.price));
		}
		valueLayout.setVisibility(View.GONE);
		descriptionView.setVisibility(View.GONE);
		timeLeftView.setVisibility(View.VISIBLE);
		updateTimeLeft();
	}

	final void updateTimeLeft() {
		// Before any load timeLeft is null and the label is blank. The format resource takes the
		// duration first, then the expiry date.
		if (plan.timeLeft == null) {
			timeLeftView.setText("");
		} else {
			String resource = context.getString(R.string.plan_time_left);
			timeLeftView.setText(String.format(resource, plan.timeLeft,
					plan.expiryDate));
		}
	}

	private void showFeatures(ArrayList<String> features) {
		// A new adapter replaces the list each time, so a reload after purchase redraws the
		// features.
		PlanInfoAdapter adapter = new PlanInfoAdapter(context, features);
		setListAdapter(adapter);
	}

	private void bindBuyClick() {
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BuyPlanTask task = new BuyPlanTask(buyCallback, plan.planId, context);
				showConfirmDialog(task);

			}
		});
	}

	@Override
	public String getTitle(Context context) {
		// Returns null; the action bar title is set from the plan in onViewCreated.
		return null;
	}

	/**
	 * Formats the usage left in the first feature. "as" is the amount in unit "ut", and "ft" picks
	 * the displayed unit, where "ss" means seconds and any other value minutes. Example: as=45,
	 * ut="ss", ft not "ss" gives prefix "< ", then 45/60=0, plus 1, for "< 1 min". as=150 with the
	 * same units gives "2 min", rounding down. as=3, ut not "ss", ft="ss" gives "180 sec". An
	 * empty array gives "".
	 */
	public static String formatDuration(Context context, JSONArray features) throws JSONException {
		String result = "";
		JSONObject first = null;
		if (features.length() > 0) {
			first = (JSONObject) features.get(0);

			int usageTime = first.getInt("as");
			String defaultFormatType = first.getString("ut");
			String usageTimePrefix = "";
			String formatType = first.getString("ft");
			if (defaultFormatType.equals("ss")) {// seconds
				// A nonzero amount under a minute would otherwise show as 0 minutes; the prefix
				// and the later +1 turn it into "< 1 min".
				if (usageTime < 60 && usageTime != 0) // drop zero minutes (and also 0ss)
					usageTimePrefix = "< ";

			}

			// minutesToSeconds and vice versa

			if (!formatType.equals(defaultFormatType)) {
				if (formatType.equals("ss")) {
					// change minutes to seconds
					usageTime *= 60;

				} else {
					// change seconds to minutes
					usageTime /= 60;
				}
			} else {
				// When ft and ut are both blank, the amount is taken as seconds and shown as whole
				// minutes.
				if (StringUtils2.isBlank(formatType)) {
					usageTime /= 60;
				}
			}



			if (formatType.equals("ss")) {// seconds
				result = usageTime + " " + context.getString(R.string.plan_sec);

			} else {// minutes
				if (usageTimePrefix.length() > 0) {
					usageTime += 1;
				}

				result = usageTimePrefix + usageTime + " " + context.getString(R.string.plan_min);
			}
		}
		return result;
	}

	/**
	 * Collects each element's "n" in array order; a missing "n" throws, so no partial list is
	 * returned.
	 */
	public static ArrayList<String> parseFeatureNames(JSONArray jsonFeatures) throws JSONException {
		ArrayList<String> features = new ArrayList<String>();
		for (int i = 0; i < jsonFeatures.length(); i++) {
			JSONObject feature = jsonFeatures.getJSONObject(i);
			String title = feature.getString("n");
			features.add(title);
		}
		return features;
	}

}
