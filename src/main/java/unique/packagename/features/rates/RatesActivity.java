/*
 * Shows call and SMS rates for the country picked in a spinner. On creation it preselects the
 * entry matching the SIM's country code, attaches one RateAdapter to each list and creates a
 * RatesLoader. Each selection extracts the bracketed code and asks the loader for rates. The
 * loader's callback is posted back to the UI thread to swap in the lists and toggle the headings.
 */
package unique.packagename.features.rates;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import com.jalvatra.log.Log2;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.features.recharge.RateSpinnerAdapter;
import unique.packagename.widget.LinearListView;

public class RatesActivity extends BaseActionBarActivity {
	
	private Context context;
	
	private LinearListView callRatesList;
	private LinearListView smsRatesList;
	private TextView callRatesLabel;
	private TextView smsRatesLabel;
	
	private Spinner countrySpinner;
	private RateSpinnerAdapter countryAdapter;
	private RateAdapter callRatesAdapter;
	private RateAdapter smsRatesAdapter;
	private ProgressBar progressBar;

	RatesLoader ratesLoader;
	Handler handler = new Handler();
	int selectedIndex = 0;
	String selectedCountry = "";
	boolean firstLoad = true;
	
	@Override
	public final String getActionBarTitle()
	{
		return getString(R.string.account_rates);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rates_activity);
		context = this;

		callRatesLabel = (TextView) findViewById(R.id.rates_call_rates);
		smsRatesLabel = (TextView) findViewById(R.id.rates_sms_rates);
		countrySpinner = (Spinner) findViewById(R.id.rates_country_spiner);
		callRatesList = (LinearListView) findViewById(R.id.rates_cr);
		smsRatesList = (LinearListView) findViewById(R.id.rates_sr);
		
		countryAdapter = new RateSpinnerAdapter(this);
		countrySpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view,
							int position, long id) {
						Log2.error();
						selectedIndex = position;

						// the country code is the text between "[" and "]" in the item
						String text = countryAdapter.getItem(selectedIndex).toString();
						// Items must contain "[" followed by "]"; for "Poland [PL]", offset points
						// just past "[" and to at "]", so the substring is "PL".
						int offset = text.indexOf("[") + 1; 
						int to = text.indexOf("]", offset);
						selectedCountry = text.substring(offset, to);
						
						// The loader is only created at the end of onCreate, so a selection
						// arriving earlier makes no request.
						if (ratesLoader != null)
							ratesLoader.getRates(selectedCountry);
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						selectedIndex = 0;
						selectedCountry = "";
					}
				});
		countrySpinner.setAdapter(countryAdapter);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String code = tm.getSimCountryIso();
		int selection = 0;
		// An empty SIM country code keeps entry 0; otherwise the match is on the upper-cased code
		// in brackets, e.g. "us" looks for "[US]".
		if (!code.equals("")) {
			for (int i = 0; i < countryAdapter.getCount(); i++)
				if (countryAdapter.getItem(i).toString().contains("["+code.toUpperCase()+"]")) {
					selection = i;
					break;
				}
		}
		countrySpinner.setSelection(selection, true);
		
		progressBar = (ProgressBar) findViewById(R.id.rates_country_progress);
		callRatesAdapter = new RateAdapter(this);
		callRatesList.setAdapter(callRatesAdapter);
		smsRatesAdapter = new RateAdapter(this);
		smsRatesList.setAdapter(smsRatesAdapter);
		// Both adapters start with null rates, so both headings are hidden until data arrives.
		refreshLabels();
		
		RatesListener listener = new RatesListener() {
			
			@Override
			public void onRatesLoaded(final RateTable rateTable) {
				// onRatesLoaded runs on the loader's worker thread, so adapter and view changes
				// are posted to this handler, which was created on the UI thread.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						callRatesAdapter.rates = rateTable.callRates;
						callRatesAdapter.notifyDataSetChanged();
						smsRatesAdapter.rates = rateTable.smsRates;
						smsRatesAdapter.notifyDataSetChanged();
						refreshLabels();
						firstLoad = false;
					}
				});				
			}
		};
		ratesLoader = new RatesLoader(this);
		// Set in the same UI-thread pass that creates the loader, so no selection can call
		// getRates while listener is still null.
		ratesLoader.listener = listener;
	}

	final void refreshLabels() {
		// Each heading is hidden when its list has no rows, e.g. a response with "cr" but no "sr"
		// shows only the call heading.
		if (callRatesAdapter.isEmpty())
			callRatesLabel.setVisibility(View.GONE);
		else
			callRatesLabel.setVisibility(View.VISIBLE);
		if (smsRatesAdapter.isEmpty())
			smsRatesLabel.setVisibility(View.GONE);
		else
			smsRatesLabel.setVisibility(View.VISIBLE);
	}
}
