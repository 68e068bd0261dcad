/*
 * Supplies the dialpad's country spinner with labels, taken from the items list when it has
 * entries and otherwise from the inherited entries. getCount and getItem apply the same test, so
 * positions in one range map to the other. The closed view inflates the dialpad spinner layout
 * once and reuses it afterwards.
 */
package unique.packagename.dialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;

import unique.packagename.registration.CountrySpinnerAdapter;

public final class CountryAdapter extends CountrySpinnerAdapter {
	final DialerFragment2 fragment;
    ArrayList<CountryItem> items;

	public CountryAdapter(DialerFragment2 fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected View getClosedView(int position, View convertView) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.registration_spinner_item_dialpad, null);
		}

		// bindFlag receives the label cast to String, so getItem must return a String in both of
		// its branches.
		bindFlag(convertView, (String) getItem(position));
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// An empty items list makes getItem use the inherited entries, as getCount does.
		if (items != null && items.size() > 0) {
			return (Object) items.get(position).label;
		}
		return super.getItem(position);

	}

	@Override
	public int getCount() {
		if (items != null && items.size() > 0) {
			return items.size();
		}
		return super.getCount();
	}
}
