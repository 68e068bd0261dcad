/*
 * Shows a plan's feature names as a list with one text row each, reusing rows through an
 * EntryViewHolder stored as the view tag.
 */
package unique.packagename.features.plans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import java.util.List;

public final class PlanInfoAdapter extends BaseAdapter
{
	private List<String> entries;
	private Context context;
	private LayoutInflater inflater;

	public PlanInfoAdapter(Context c, List<String> entries)
	{
		this.context = c;
		this.entries = entries;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return entries.size();
	}

	@Override
	public Object getItem(int position)
	{
		return entries.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		EntryViewHolder holder;
		// A recycled view already carries its holder in its tag, so inflation and the view lookup
		// run only for new rows.
		if (v == null)
		{
			holder = new EntryViewHolder();

			// Inflated without a parent; the list attaches the returned row itself.
			v = inflater.inflate(R.layout.plan_info_list_row, null);
			holder.titleView = (TextView) v.findViewById(R.id.plan_info_entry_title);
			v.setTag(holder);

		}
		else
		{
			holder = (EntryViewHolder) v.getTag();
		}

		holder.titleView.setText(entries.get(position));
		return v;
	}

}
