/*
 * Fetches rates for a country code on a background thread, parses the JSON into a RateTable and
 * hands it to the listener. fetchRates posts the code and stored login to the server. getRates
 * numbers each request under the loader's lock, and a result is delivered only if its number is
 * still the current one. A null response shows a toast through the UI-thread handler and still
 * delivers an empty table.
 */
package unique.packagename.features.rates;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.net.HttpPostRequest;

public final class RatesLoader {

	Context context;
	RatesListener listener;
	
	/**
	 * Created along with the loader on the UI thread, so posted toasts run there.
	 */
	Handler handler = new Handler() {
	};
	
	private boolean loading = false;
	
	/**
	 * Counter of issued requests, read and incremented only while holding the loader's monitor.
	 */
	private int requestId = 0;
	
	public RatesLoader(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Each call starts a new thread, so quick reselection can run requests in parallel; only the
	 * latest request's result reaches the listener.
	 */
	public void getRates(final String countryCode) {
		final int id;
		synchronized (this) {
			id = ++requestId;
		}
		new Thread() {
			
			@Override
			public void run() {
				String response = fetchRates(countryCode);
				final RatesLoader me = RatesLoader.this;
				Log2.debug();
				final RateTable rateTable = new RateTable();
				// On failure the table stays empty, so the delivered result clears both lists.
				if  (response == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(me.context, me.context.getText(R.string.registration_problem_with_internet_connection),
									Toast.LENGTH_LONG).show();
						}});
				} else {
					try {
						JSONObject j = new JSONObject(response);
						// Each array item needs "d" and "r" strings; a missing key throws and
						// skips the remaining items, but rows already added are still delivered.
						if (j.has("cr")) {
							JSONArray cr = j.getJSONArray("cr");
							for (int i = 0; i < cr.length(); i++) {
								JSONObject element = cr.getJSONObject(i);
								Rate e = new Rate(element.getString("d"),
										CurrencyFormatter.applySymbol(element.getString("r")));
								rateTable.callRates.add(e);
							}
						}
						if (j.has("sr")) {
							JSONArray sr = j.getJSONArray("sr");
							for (int i = 0; i < sr.length(); i++) {
								JSONObject element = sr.getJSONObject(i);
								Rate e = new Rate(element.getString("d"),
										CurrencyFormatter.applySymbol(element.getString("r")));
								rateTable.smsRates.add(e);
							}
						}
					} catch (JSONException e) {
						new StringBuilder("RatesActivity: error parsing json from response").append(e);
						Log2.error();
					}
				}
				// Runs for success, network failure and parse errors alike, so the listener must
				// be set before getRates is called. Only the most recent request is delivered.
				synchronized (me) {
					if (id == me.requestId) {
						me.listener.onRatesLoaded(rateTable);
					}
				}
			}

		}.start();
	}

	static String fetchRates(String countryCode) {
		
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(1);
		VippieApplication.getSettings();
		// The country code, stored username and stored password are sent as the form fields cc, l
		// and p.
		nvp.add(new BasicNameValuePair("cc", countryCode));
		nvp.add(new BasicNameValuePair("l", VippieApplication.getSettings().getUsername()));
		nvp.add(new BasicNameValuePair("p", VippieApplication.getSettings().getPassword()));
		
		// Stays null if executePost throws; getRates treats null as a connection problem.
		String r = null;
		HttpPostRequest post = new HttpPostRequest();
		try {
			r = post.executePost(nvp,VippieApplication.getStartupHelper().resolveUrl("/rates.ashx"));
		} catch (Exception e) {
			Log2.warning("Error getting rates info ", e);
		}
		return r;
	}
	
}
