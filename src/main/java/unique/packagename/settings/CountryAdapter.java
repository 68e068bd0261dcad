/*
 * Feeds the country spinner from CallthroughActivity's parallel countryNames and countryNumbers
 * lists, reading them live by position rather than copying them. The item at a position is its
 * access number, and each row shows the country name beside it. Observer registration does
 * nothing, so the spinner cannot be told about new items; CountryListTask therefore installs a
 * fresh adapter after filling the lists.
 */
package unique.packagename.settings;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

final class CountryAdapter implements SpinnerAdapter {

final CallthroughActivity activity;

CountryAdapter(CallthroughActivity activity)
{
 this.activity = activity;
}

public final int getCount()
{
 // The count follows countryNames, so countryNumbers must hold at least as many entries or getItem
 // goes out of range.
 return this.activity.countryNames.size();
}

public final Object getItem(int position) {
 return this.activity.countryNumbers.get(position);
}

public final long getItemId(int position) {
 return 0;
}

public final int getItemViewType(int position) {
 return 0;
}

public final View getView(int position, View convertView, ViewGroup parent)
{
 // The closed row reuses convertView when one is given. Both text fields are set again below, so a
 // reused row keeps no old text.
 if (convertView == null) {
     convertView = LayoutInflater.from(this.activity.context).inflate(R.layout.callthrough_number_row_closed, null);
 }

 String originalItem = (String)getItem(position);

 String name;
 String number = originalItem;

 TextView spinnerName = (TextView)convertView.findViewById(R.id.spinner_name);
 TextView spinnerNumber = (TextView)convertView.findViewById(R.id.spinner_number);

 name = this.activity.countryNames.get(position);

 spinnerName.setText(name);
 spinnerNumber.setText(number);

 return convertView;
}

public final int getViewTypeCount()
{
 return 1;
}

public final boolean hasStableIds()
{
 return false;
}

public final boolean isEmpty()
{
 return false;
}

public final void registerDataSetObserver(DataSetObserver observer)
{
}

public final void unregisterDataSetObserver(DataSetObserver observer)
{
}

public final View getDropDownView(int position, View convertView, ViewGroup parent)
{
 // The drop-down row is inflated anew each time, so the check mark, which this method only ever
 // makes visible, starts from the layout's own state on every row.
 convertView = LayoutInflater.from(this.activity.context).inflate(R.layout.callthrough_number_row_open, null);
 String originalItem = (String)getItem(position);

 String name;
 String number = originalItem;

 TextView spinnerName = (TextView)convertView.findViewById(R.id.spinner_name);
 TextView spinnerNumber = (TextView)convertView.findViewById(R.id.spinner_number);

 name = this.activity.countryNames.get(position);

 // The check mark appears only on positions 0 and 1, and only when that row's number equals the
 // saved access number.
 if ((position == 0) && (CallthroughActivity.getAccessNumber().equals(this.activity.countryNumbers.get(position))))
     convertView.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
 else if ((position == 1) && (CallthroughActivity.getAccessNumber().equals(this.activity.countryNumbers.get(position)))) {
     convertView.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE);
 }

 spinnerName.setText(name);
 spinnerNumber.setText(number);

 return convertView;
}
}
