/*
 * Binds a list of Plan objects into list rows, keeping each row's child views in a PlanViewHolder
 * stored as the row's tag so recycled rows skip the lookups. Active plans get highlighted colours
 * and a time-left line. When an active plan has no timeLeft yet, a GetPlanTask fetches its
 * details, and the formatted duration and feature names are written back onto the Plan so later
 * binds can reuse them. Inactive plans hide the time-left and active-text views.
 */
package unique.packagename.features.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.features.plans.tasks.GetPlanTask;
import unique.packagename.features.plans.tasks.PlanTaskListener;
import unique.packagename.util.StringUtils2;
import unique.packagename.widget.TextLengthDependantTextView;

public final class PlanListAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, and the Plan objects in it are changed in place when
	 * fetched details arrive.
	 */
	List<Plan>		  plans;
	Context			 context;
	LayoutInflater inflater;

	public PlanListAdapter(List<Plan> plans, Context context) {
		this.plans = plans;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public final int getCount() {
		return plans.size();
	}

	@Override
	public final Object getItem(int i) {
		return plans.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return 0;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {
		final PlanViewHolder holder;
		final Plan plan = plans.get(i);

		// Only a freshly inflated row looks up its children and sets the size limits. A recycled
		// row reuses the holder from its tag, so anything set here stays with the row across every
		// plan bound to it.
		if (view == null) {
			view = inflater.inflate(R.layout.plans_list_row, null);
			holder = new PlanViewHolder(this);
			holder.row = (RelativeLayout) view.findViewById(R.id.main_plan_row);
			holder.title = (TextLengthDependantTextView) view.findViewById(R.id.plans_row_title);
			holder.description = (TextLengthDependantTextView) view.findViewById(R.id.plans_row_description);
			holder.arrow = (ImageView) view.findViewById(R.id.plans_row_arrow);
			holder.timeLeft = (TextView) view.findViewById(R.id.plans_row_time_left);
			holder.activeText = (TextView) view.findViewById(R.id.plans_row_text_active);

			holder.description.setMaxSizeInDP(20);
			holder.title.setMaxSizeInDP(20);
			view.setTag(holder);
		} else {
			holder = (PlanViewHolder) view.getTag();
		}

		holder.description.setText(plan.description);
		holder.title.setText(plan.title);
		// Tagging timeLeft with the plan being bound lets the async callback check by reference
		// whether this row still shows that plan. Binding a recycled row replaces the tag.
		holder.timeLeft.setTag(plan);

		// Each branch sets every styled view, because a recycled row may still carry the look of a
		// plan in the other state.
		if (plan.active) {
			holder.row.setBackground(context.getResources().getDrawable(R.drawable.button_shadow_green));
			holder.arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right_active));
			holder.title.setTextColor(context.getResources().getColor(R.color.plans_text_active));
			holder.description.setTextColor(context.getResources().getColor(R.color.plans_text_active));
			holder.activeText.setVisibility(View.VISIBLE);
			holder.timeLeft.setVisibility(View.VISIBLE);
			final String timeLeft = plan.timeLeft;
			if (StringUtils2.isBlank(plan.timeLeft)) {
				// time left is not known yet, fetch the plan details and cache them on the plan
				GetPlanTask task = new GetPlanTask(new PlanTaskListener() {
					@Override public final void onResult(String result) {
						// These defaults are what get stored on the plan if parsing fails, because
						// the write-back happens after the try block.
						String tempTL = "";
						ArrayList<String> features = null;

						try {
							Log2.debug();
							JSONObject obj = new JSONObject(result);
							JSONArray ja = obj.getJSONArray("tp");
							tempTL = PlanInfoFragment.formatDuration(context, ja);
							// The text is set only if the row has not been rebound to another plan
							// meanwhile. The values are cached on the plan either way.
							if (holder.timeLeft.getTag() == plan) {
								showTimeLeft(holder, tempTL, plan.expiryDate);
							}
							// The feature names are read from the same "tp" array used for the
							// duration.
							features = PlanInfoFragment.parseFeatureNames(ja);
						} catch (JSONException e) {
							Log2.info(e);
						}
						// Stored on the shared Plan, so a later bind that finds a non-blank
						// timeLeft formats it directly without another request.
						plan.timeLeft = tempTL;
						plan.features = features;
						Log2.debug();
					}

					// An empty response leaves the plan's timeLeft and features unchanged and sets
					// no row text.
					@Override public final void onEmpty(String result) {}
				}, plan.planId);
				task.execute();
			} else {
				showTimeLeft(holder, timeLeft, plan.expiryDate);
			}
		} else {
			holder.row.setBackgroundResource(R.drawable.button_shadow_white);
			holder.arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right));
			holder.timeLeft.setVisibility(View.GONE);
			holder.title.setTextColor(context.getResources().getColor(R.color.plans_text_inactive));
			holder.description.setTextColor(context.getResources().getColor(R.color.plans_text_inactive));
			holder.activeText.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * The plan_time_left format string takes the duration text as its first argument and the
	 * expiry date as its second.
	 */
	final void showTimeLeft(PlanViewHolder holder, String tempTL, String expire) {
		final String formatMessage = context.getString(R.string.plan_time_left);
		holder.timeLeft.setText(String.format(formatMessage, tempTL, expire));
	}
}
