/*
 * Draws a preference category exactly as the platform does, except that the title text is
 * recolored each time the row is bound. Its constructors and getView only delegate to the parent.
 */
package unique.packagename.settings.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

public class CustomNotificationPreferenceCategory extends PreferenceCategory
{
	public CustomNotificationPreferenceCategory(final Context context)
	{
		super(context);
	}

	public CustomNotificationPreferenceCategory(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CustomNotificationPreferenceCategory(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public View getView(View convertView, ViewGroup parent)
	{
		// Only delegates; all styling happens in onBindView.
		return super.getView(convertView, parent);
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

		final TextView title = (TextView) view.findViewById(android.R.id.title);
		shouldDisableDependents();
		// Reapplied on every bind because row views are recycled and may carry other colors. This
		// relies on the bound layout containing a TextView with the id android.R.id.title.
		title.setTextColor(view.getResources().getColor(R.color.vippie_violet));
	}
}
