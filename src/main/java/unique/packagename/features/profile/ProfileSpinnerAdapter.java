/*
 * Builds each closed spinner row from the profile layout, showing the country name and its flag.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.registration.CountrySpinnerAdapter;

/** Country adapter using the profile spinner item layout. */
public final class ProfileSpinnerAdapter extends CountrySpinnerAdapter {
	public ProfileSpinnerAdapter(Context context) {
		super(context);
	}

	@Override
	protected final View getClosedView(int position, View convertView) {

		// A recycled view is reused as it is, and only a null convertView is inflated, without a
		// parent.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(
					R.layout.registration_spinner_item_profile, null);
		}

		// position indexes the countries array of CountrySpinnerAdapter, and the displayed name is
		// looked up from that country key.
		String key = this.countries[position];
		String name = getCountryName(key);

		TextView label = (TextView) convertView.findViewById(R.id.label);
		label.setText(name);

		bindFlag(convertView, key);
		return convertView;
	}
}
