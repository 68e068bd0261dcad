/*
 * Spinner adapter over the offers of one chosen country rather than over countries: selectCountry
 * picks the offer array from the inherited countries map, and getCount and getItem index into it.
 * Until a country is selected, or when the country has no entry, the count is 0. Closed and
 * dropdown rows show the same text.
 */
package unique.packagename.features.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import java.util.TreeMap;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.BalanceProvider;
import unique.packagename.features.balance.CurrencyFormatter;

public final class DidOfferSpinnerAdapter  extends CountrySpinnerAdapter {
	private String selectedCountry = "-1";
	
	private DidOffer[] selectedOffers;
	private BalanceProvider balanceManager;
	
	
	public DidOfferSpinnerAdapter(Context context, TreeMap<String, DidOffer[]> countryOffers) {
		super(context, countryOffers);
		balanceManager = VippieApplication.getFeatureManager().getBalanceProvider();
	}
	
	public final void selectCountry(String country) {
		this.selectedCountry = country;
		// The lookup goes through the map's display-name comparator, so any key with the same
		// resolved name finds the entry; an unknown key gives null and a count of 0.
		this.selectedOffers  = countries.get(selectedCountry);
	}

	@Override
	public final Object getItem(int pos) {
		return selectedOffers[pos];
	}

	@Override
	public final int getCount() {
		return selectedOffers==null ? 0 : selectedOffers.length;
	}
	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getClosedView(position, convertView);
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.did_spiner_droped, null);
		}
		final DidOffer item = (DidOffer) getItem(position);
		// Term and monthly price, e.g. months 3 and price 4.5 give "3 month/" followed by
		// CurrencyFormatter.format2(4.5).
		String text = item != null ? item.months + " month/" + CurrencyFormatter.format2(item.monthlyPrice) : "";
		
		TextView textView = (TextView) convertView.findViewById(R.id.did_spiner_text);
		textView.setText(text);
		return convertView;
	}

	
	@Override
	protected final View getClosedView(int position, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.did_spiner_closed, null);
		}
		final DidOffer item = (DidOffer) getItem(position);
		String text = item != null ? item.months + " month/" + CurrencyFormatter.format2(item.monthlyPrice) : "";
		
		TextView textView = (TextView) convertView.findViewById(R.id.did_spiner_text);
		textView.setText(text);
		return convertView;
	} 
}
