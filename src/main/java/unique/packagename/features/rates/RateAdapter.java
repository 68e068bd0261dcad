/*
 * Feeds a list of Rate rows into a list widget, inflating one row view per position and filling
 * its country and rate text views; the owner assigns the rates field directly and then calls
 * notifyDataSetChanged.
 */
package unique.packagename.features.rates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;

public final class RateAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	ArrayList<Rate> rates;
	 
	public RateAdapter(Context c) {
		super();
		inflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		// A null list means no data yet; reporting zero makes isEmpty return true before the first
		// load.
		return (rates != null) ? rates.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return rates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.rates_list_row, null);
		TextView country = (TextView) v.findViewById(R.id.rate_row_country);
		TextView rate = (TextView) v.findViewById(R.id.rate_row_rate);
		
		country.setText(rates.get(position).country);
		rate.setText(rates.get(position).rate);
		
		return v;		
	}
}
