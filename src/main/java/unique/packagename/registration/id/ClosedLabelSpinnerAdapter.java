/*
 * Supplies the closed (collapsed) view of a country spinner, reusing or inflating a label layout
 * and filling it with the selected country's name and flag through the parent adapter's helpers.
 */
package unique.packagename.registration.id;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.registration.CountrySpinnerAdapter;

public final class ClosedLabelSpinnerAdapter extends CountrySpinnerAdapter {

	public ClosedLabelSpinnerAdapter(Context context) {
		super(context);
	}

	/**
	 * A colour is applied only when textColor is above -2, so the initial -2 leaves the layout's
	 * own text colour in place.
	 */
	private int textColor = -2;

	@Override
	protected final View getClosedView(int position, View convertView) {
		View v = convertView;
		// A recycled convertView is filled in as it is; a new label layout is inflated only when
		// none is supplied.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.registration_spinner_item_closed_label, null);
		}

		String cc = countries[position];

		TextView label = (TextView) v.findViewById(R.id.label);
		label.setText(getCountryName(cc));
		if (textColor > -2)
			label.setTextColor(textColor);
		bindFlag(v, cc);

		return v;
	}
}
