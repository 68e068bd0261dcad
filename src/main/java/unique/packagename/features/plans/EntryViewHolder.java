/*
 * Caches a plan feature row's title view so PlanInfoAdapter looks it up once per inflated row.
 */
package unique.packagename.features.plans;

import android.widget.TextView;

final class EntryViewHolder
{
	TextView titleView;
}
