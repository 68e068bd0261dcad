/*
 * Holds the views of one plan row so PlanListAdapter.getView can rebind a recycled row without
 * looking them up again.
 */
package unique.packagename.features.plans;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unique.packagename.widget.TextLengthDependantTextView;

final class PlanViewHolder {
	final PlanListAdapter adapter;
	RelativeLayout row;
	TextLengthDependantTextView title;
	TextLengthDependantTextView description;
	ImageView arrow;
	TextView timeLeft;
	TextView activeText;

	PlanViewHolder(PlanListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
