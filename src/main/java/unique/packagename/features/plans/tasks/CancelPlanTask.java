/*
 * Uses BuyPlanTask's request, dialog and result handling unchanged, but sends "cancelPlan" as the
 * method.
 */
package unique.packagename.features.plans.tasks;

import android.content.Context;

public final class CancelPlanTask extends BuyPlanTask {

	public CancelPlanTask(PlanTaskListener listener, int planId, Context context) {
		super(listener, planId, context);
	}

	@Override
	protected final String getMethodName() {
		return "cancelPlan";
	}
}
