/*
 * Shows rate entries in a spinner by reusing the country adapter's name and flag rendering, with
 * each item's rate string as the key. When items holds entries, getItem and getCount read from it;
 * otherwise both defer to the parent adapter.
 */
package unique.packagename.features.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import com.jalvatra.log.Log2;

import java.util.ArrayList;

import unique.packagename.registration.CountrySpinnerAdapter;

/**
 * The rate spinner adapter. This is the same as
 * {@link unique.packagename.registration.CountrySpinnerAdapter}
 * with few improvements.
 *
 */
public final class RateSpinnerAdapter extends CountrySpinnerAdapter {
    /**
     * The rate list.
     */
    ArrayList<RateItem> items;

    /**
     * Default constructor for this class.
     *
     * @param context   the context reference.
     */
    public RateSpinnerAdapter(final Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final View getClosedView(final int position, final View convertView) {
        View rtn = convertView;

        // A view is inflated only when there is no recycled one to reuse.
        if (convertView == null) {
            LayoutInflater lf = LayoutInflater.from(context);
            rtn = lf.inflate(R.layout.registration_spinner_item_recharge, null);
        }

        // getItem yields the rate string, which then serves as the key for both the label and the
        // flag.
        String rate = (String) getItem(position);

        TextView label = (TextView) rtn.findViewById(R.id.label);
		label.setText(getCountryName(rate));
		bindFlag(rtn, rate);

        new StringBuilder("Rate Spinner: ").append(label.getText());
        Log2.error();

        return rtn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getItem(final int position) {
        // With an empty but non-null list getCount returns 0, so no position reaches the parent
        // fallback through normal use.
        return ((items != null) && (items.size() > 0)) ? items.get(position).rate : super.getItem(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount() {
        return (items != null) ? items.size() : super.getCount();
    }
}
