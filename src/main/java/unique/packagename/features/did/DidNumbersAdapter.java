/*
 * List adapter that draws each DidNumber as a row with its number, a status label and a short
 * date, plus an edit icon that reports the row's number to the listener when editing is on. The
 * constructor adds the given numbers to its own list, so later changes to the caller's list do not
 * show.
 */
package unique.packagename.features.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import unique.packagename.util.DateUtils2;
import unique.packagename.util.StringUtils2;

public final class DidNumbersAdapter extends BaseAdapter {
	private ArrayList<DidNumber> numbers = new ArrayList<DidNumber>();
	/**
	 * Controls whether the edit icon is shown and clickable; false unless changed from within the
	 * package.
	 */
	boolean editable = false;
	private Context context;
	
	DidNumberListener listener;
	
	public DidNumbersAdapter(Context context, ArrayList<DidNumber> numbers, DidNumberListener listener){
		this.context = context;
		this.listener = listener;
		this.numbers.addAll(numbers);
	}
	
	
	public final int getCount() {
		return numbers.size();
	}

	
	public final Object getItem(int position) {
		return numbers.get(position);
	}

	
	public final long getItemId(int position) {
		return 0;
	}

	
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.did_numbers_list_row, null);
		}
		ImageView listDivider =(ImageView) convertView.findViewById(R.id.row_edit);
		
		
		TextView numberTextView = (TextView) convertView.findViewById(R.id.row_text);
		TextView dateTextView = (TextView) convertView.findViewById(R.id.row_date);
		TextView descriptionTextView = (TextView) convertView.findViewById(R.id.row_description);

		
		final DidNumber item = (DidNumber) getItem(position);
		String phoneNumber = item.phoneNumber;
		// Adds a leading plus when missing, e.g. "4412" becomes "+4412"; an empty number stays
		// empty.
		if (phoneNumber.length() > 0 && phoneNumber.charAt(0) != '+') { 
			phoneNumber = "+"+phoneNumber;
		}

		numberTextView.setText(phoneNumber);
		String description = item.description;
		// Cleared first because the view may be recycled; only the codes "a" and "c" set a label.
		descriptionTextView.setText("");
		if ("a".equals(description)) {
			descriptionTextView.setText(R.string.did_next_payment);
		} else if ("c".equals(description)) {
			descriptionTextView.setText(R.string.did_expires);
		}
		
		if (editable) { 
			listDivider.setVisibility(View.VISIBLE);
		} else {
			listDivider.setVisibility(View.GONE);
		}
		
		
		// The listener captures this row's item, so a click reports the number shown in this row.
		if (editable) {
			listDivider.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onNumberSelected(item);
				}});
		}
		
		String dateString = item.timestamp;
		// A blank timestamp, or one not in year-month-day form, leaves the date empty.
		if (!StringUtils2.isBlank(dateString)) {
			try {
				Date date = DateUtils2.parseDate(dateString, "yyyy-MM-dd");
				String dateShortDate = DateUtils2.formatShortDate(context, date);
				dateTextView.setText(dateShortDate);
				
			} catch (ParseException e) {
				dateTextView.setText("");
				e.printStackTrace();
			}
		} else {
			dateTextView.setText("");
		}
		return convertView;
	}
	

}
