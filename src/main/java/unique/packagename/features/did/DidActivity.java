/*
 * Drives a chain of loads. onCreate asks the provider for the own numbers and starts an
 * OffersLoader for the country offers. Choosing a country rebuilds the offer spinner from the
 * cached offers map, choosing an offer starts an AreasLoader, and Buy starts a NumberPurchaser
 * with the chosen offer and area. DidProvider reports back through the listener methods; each one
 * that touches views or shows a toast posts that work to the UI thread. A purchase or a
 * cancellation reloads the own numbers.
 */
package unique.packagename.features.did;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.TreeMap;

import unique.packagename.BaseActionBarActivity;

/**
 * Own phone numbers (DIDs) with cancel, and the offers by country and area with buy.
 */
public class DidActivity extends BaseActionBarActivity implements DidProviderListener, DidNumberListener {

	DidProvider provider;
	ListView numbersList;
	Spinner countrySpinner, offerSpinner, areaSpinner;
	/**
	 * Assigned in onCountriesLoaded just before the country spinner gets its adapter, so a country
	 * selection always finds it set.
	 */
	TreeMap<String, DidOffer[]> offers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.did_activity);
		numbersList = (ListView) findViewById(R.id.did_numbers_list);
		countrySpinner = (Spinner) findViewById(R.id.did_country_spinner);
		offerSpinner = (Spinner) findViewById(R.id.did_offer_spinner);
		areaSpinner = (Spinner) findViewById(R.id.did_area_spinner);
		countrySpinner.setOnItemSelectedListener(new SelectionListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A new adapter is built for every country selection, so the offer spinner never
				// keeps the previous country's offers.
				DidOfferSpinnerAdapter offerAdapter = new DidOfferSpinnerAdapter(DidActivity.this, offers);
				offerAdapter.selectCountry((String) parent.getItemAtPosition(position));
				offerSpinner.setAdapter(offerAdapter);
			}
		});
		offerSpinner.setOnItemSelectedListener(new SelectionListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				new AreasLoader(provider, (DidOffer) parent.getItemAtPosition(position)).start();
			}
		});
		findViewById(R.id.did_buy_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buy does nothing until both an offer and an area are selected.
				if (offerSpinner.getSelectedItem() != null && areaSpinner.getSelectedItem() != null)
					new NumberPurchaser(provider, (DidOffer) offerSpinner.getSelectedItem(), (AreaOffer) areaSpinner.getSelectedItem()).start();
			}
		});
		// The spinner listeners read this field when they fire, so it only needs to be set before
		// any selection happens.
		provider = new DidProvider(this, this);
		provider.loadNumbers();
		new OffersLoader(provider).start();
	}

	@Override
	public final String getActionBarTitle() {
		return getString(R.string.did_title);
	}

	/** the cancel mark of an own number */
	@Override
	public void onNumberSelected(DidNumber number) {
		// Cancels straight away, with no confirmation, passing false as the second argument.
		provider.cancelNumber(number.phoneNumber, false);
	}

	@Override
	public void onNumbersLoaded(final ArrayList<DidNumber> numbers) {
		runOnUiThread(new Runnable() {
			public void run() {
				DidNumbersAdapter adapter = new DidNumbersAdapter(DidActivity.this, numbers, DidActivity.this);
				// Editable rows show the cancel mark that leads to onNumberSelected.
				adapter.editable = true;
				numbersList.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onNumbersLoadFailed() {
		showToast(R.string.did_load_failed);
	}

	@Override
	public void onCountriesLoaded(final TreeMap<String, DidOffer[]> countryOffers) {
		runOnUiThread(new Runnable() {
			public void run() {
				offers = countryOffers;
				countrySpinner.setAdapter(new CountrySpinnerAdapter(DidActivity.this, countryOffers));
			}
		});
	}

	@Override
	public void onAreasLoaded(final ArrayList<AreaOffer> areas) {
		runOnUiThread(new Runnable() {
			public void run() {
				areaSpinner.setAdapter(new ArrayAdapter<AreaOffer>(DidActivity.this, android.R.layout.simple_spinner_item, areas));
			}
		});
	}

	@Override
	public void onNumberPurchased(DidNumber number) {
		showToast(R.string.did_purchased);
		// Reloads so the bought number appears in the list.
		provider.loadNumbers();
	}

	/** the server answered 442: not enough credit */
	@Override
	public void onPurchaseSuccess() {
		showToast(R.string.plan_info_not_enough_money);
	}

	@Override
	public void onPurchaseFailed() {
		showToast(R.string.plan_info_cannot_connect_with_server);
	}

	@Override
	public void onNumberCancelled() {
		// Reloads so the cancelled number leaves the list.
		provider.loadNumbers();
	}

	/**
	 * No progress is shown; both loading callbacks are empty.
	 */
	@Override
	public void onLoadingStarted() {
	}

	@Override
	public void onLoadingFinished() {
	}

	private void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(DidActivity.this, resId, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Makes onNothingSelected a no-op, so each spinner listener only needs to implement
	 * onItemSelected.
	 */
	abstract static class SelectionListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
