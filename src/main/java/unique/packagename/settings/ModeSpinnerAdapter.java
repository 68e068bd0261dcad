/*
 * Feeds a spinner on the callthrough screen with two fixed labels: row 0 is VoIP and row 1 is
 * callthrough. The closed view shows only the label. Drop-down rows also show a check mark on the
 * row that matches selectedMode, a package field read each time a row is built. The rows never
 * change, so observers are ignored, every id is 0 and one view type is reported.
 */
package unique.packagename.settings;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

final class ModeSpinnerAdapter implements SpinnerAdapter {
	
	final CallthroughActivity activity;
	/**
	 * Values 0, 1 and 2 are checked in getDropDownView; any other value shows no check.
	 */
	int selectedMode;
	
	ModeSpinnerAdapter(CallthroughActivity activity) {
		this.activity = activity;
		this.selectedMode = 0; 
	}

	// The byte parameter only tells this constructor apart from the private one.
	ModeSpinnerAdapter(CallthroughActivity activity, byte unused) {
		this(activity);
	}
	
	public final int getCount() {
		// getCount reports two rows: VoIP and callthrough.
		return 2;
	}

	public final Object getItem(int position) {
		String name = null;
		switch (position) {
		case 0: name = activity.getString(R.string.callthrough_use_voip); break;
		case 1: name = activity.getString(R.string.callthrough_use_callthrough); break;
		// Any position other than 0 or 1 falls back to the VoIP label.
		default: name = activity.getString(R.string.callthrough_use_voip); break;
		}
		return name;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final int getItemViewType(int position) {
		return 0;
	}

	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Reuses the view passed in when there is one; only a null view is inflated.
			view = LayoutInflater.from(activity.context).inflate(R.layout.callthrough_number_row_closed, null);
		}
		String name = (String)getItem(position);
		((TextView)view.findViewById(R.id.spinner_name)).setText(name);
		return view;
	}

	public final int getViewTypeCount() {
		return 1;
	}

	public final boolean hasStableIds() {
		return false;
	}

	public final boolean isEmpty() {
		return false;
	}

	public final void registerDataSetObserver(DataSetObserver observer) {}

	public final void unregisterDataSetObserver(DataSetObserver observer) {}
	
	@Override
	public final View getDropDownView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call, so a check shown on one position never carries over
		// to another.
		view = LayoutInflater.from(activity.context).inflate(R.layout.callthrough_number_row_open, null);
		String name = (String)getItem(position);
		((TextView)view.findViewById(R.id.spinner_name)).setText(name);
		// Mode 0 checks the VoIP row, while modes 1 and 2 both check the callthrough row; for
		// example, selectedMode 2 at position 1 shows spinner_check.
		switch (selectedMode) {
		case 0: if (position == 0) view.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE); break;
		case 1: if (position == 1) view.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE); break;
		case 2: if (position == 1) view.findViewById(R.id.spinner_check).setVisibility(View.VISIBLE); break;
		default: break;
		}
		return view;
	}
	
}
