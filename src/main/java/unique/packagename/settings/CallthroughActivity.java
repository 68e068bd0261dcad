/*
 * Lets the user set up call-through and saves each choice in the private "CALLTHROUGH" shared
 * preferences as soon as a control changes. Each spinner listener writes its own key: ACCESS for
 * the chosen country access number, WIFI, GSM and Offline for mode positions, and pause for the
 * pause length. The typed number is saved under ID only when the activity is finishing. The
 * country spinner starts empty and is filled by CountryListTask, which appends to countryNames and
 * countryNumbers and then installs a new CountryAdapter through handler. The enable checkbox
 * follows the stored call-through flag and turns the other inputs on or off with it.
 */
package unique.packagename.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;

import com.northeastvoip.ocy.R;

import java.util.ArrayList;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.VippieApplication;

public class CallthroughActivity extends BaseActionBarActivity {
	private CheckBox enableCheckBox;
	/**
	 * countryNames and countryNumbers are parallel lists: index i of one belongs with index i of
	 * the other. CountryListTask fills them and CountryAdapter reads both by position.
	 */
	ArrayList<String> countryNames = new ArrayList<String>();
	ArrayList<String> countryNumbers = new ArrayList<String>();
	Spinner countrySpinner;
	CountryAdapter countryAdapter;
	Context context;
	/**
	 * Created when the activity object is built, on the main thread, so CountryListTask can post
	 * UI work to it from its background thread.
	 */
	Handler handler = new Handler();

	private Spinner wifiSpinner;
	private Spinner gsmSpinner;
	private Spinner offlineSpinner;
	private EditText numberEdit;
	private Spinner pauseSpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_callthrough_activity);		
		context = this;
		
		findViewById(R.id.callthrough_countries_container).setVisibility(View.VISIBLE);
	
		countrySpinner = (Spinner)findViewById(R.id.callthrough_spinner);
		countrySpinner.setAdapter(countryAdapter = new CountryAdapter(this));
		countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position indexes countryNumbers directly, so spinner positions must
				// match the parallel lists. The number is stored as ACCESS, which getAccessNumber
				// reads back.
				String number = countryNumbers.get(position);
				SharedPreferences preferences = getSharedPreferences("CALLTHROUGH", MODE_PRIVATE);
				preferences.edit().putString("ACCESS", number).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		wifiSpinner = (Spinner) findViewById(R.id.callthrough_spinner_wifi);
		wifiSpinner.setAdapter(new ModeSpinnerAdapter(this));
		wifiSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences preferences = getSharedPreferences("CALLTHROUGH", MODE_PRIVATE);
				// Stores the spinner position itself, not a label, so the order of
				// ModeSpinnerAdapter's items defines what each stored number means.
				preferences.edit().putInt("WIFI", position).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		// Selecting a position can fire the listener, which saves the stored choice again.
		wifiSpinner.setSelection(getSharedPreferences("CALLTHROUGH", MODE_PRIVATE).getInt("WIFI", 0));

		gsmSpinner = (Spinner) findViewById(R.id.callthrough_spinner_gsm);
		ModeSpinnerAdapter gsmAdapter = new ModeSpinnerAdapter(this);
		// The GSM adapter starts with the stored mode (default 1), matching the later setSelection.
		gsmAdapter.selectedMode = getSharedPreferences("CALLTHROUGH", MODE_PRIVATE).getInt("GSM", 1);
		gsmSpinner.setAdapter(gsmAdapter);
		gsmSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences preferences = getSharedPreferences("CALLTHROUGH", MODE_PRIVATE);
				preferences.edit().putInt("GSM", position).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		gsmSpinner.setSelection(getSharedPreferences("CALLTHROUGH", MODE_PRIVATE).getInt("GSM", 1));

		offlineSpinner = (Spinner) findViewById(R.id.callthrough_spinner_offline);
		offlineSpinner.setAdapter(new ModeSpinnerAdapter(this));
		offlineSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences preferences = getSharedPreferences("CALLTHROUGH", MODE_PRIVATE);
				preferences.edit().putInt("Offline", position).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		// Offline defaults to position 1 like GSM, while WIFI defaults to 0.
		offlineSpinner.setSelection(getSharedPreferences("CALLTHROUGH", MODE_PRIVATE).getInt("Offline", 1));

		numberEdit = (EditText) findViewById(R.id.callthrough_number);
		SharedPreferences preferences = VippieApplication.getContext().getSharedPreferences("CALLTHROUGH", MODE_PRIVATE);
		// Falls back to "+" followed by the phone number when no number has been saved under "ID".
		numberEdit.setText(preferences.getString("ID", "+" + VippieApplication.getSettings().getPhoneNumber()));
		
		
		// After 3000 ms the placeholder is hidden and the country spinner shown, whether or not
		// the list has arrived. CountryListTask does the same once parsing succeeds, so whichever
		// comes first reveals the spinner.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.callthrough_spinner_text_container).setVisibility(View.GONE);
				countrySpinner.setVisibility(View.VISIBLE);
			}
		}, 3000);
		
		// The pause choices are the strings 1 to 3. The stored value is the number shown, not the
		// position.
		ArrayList<String> list = new ArrayList<String>();
		list.add("1");
		list.add("2");
		list.add("3");
		
		pauseSpinner = (Spinner) findViewById(R.id.callthrough_spinner_pause);
		pauseSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list));
		pauseSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences preferences = getSharedPreferences("CALLTHROUGH", MODE_PRIVATE);
				// Example: choosing "2" at position 1 stores pause = 2.
				preferences.edit().putInt("pause", position+1).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		// Reverses the +1: a stored 3 selects position 2, and with nothing stored the default 1
		// selects position 0.
		pauseSpinner.setSelection(VippieApplication.getContext().getSharedPreferences("CALLTHROUGH", MODE_PRIVATE).getInt("pause", 1)-1);

		enableCheckBox = (CheckBox) findViewById(R.id.callthrough_enable);
		// The checkbox starts with the stored state, and the controls follow it.
		enableCheckBox.setChecked(Boolean.parseBoolean(SettingsManagerImpl.getInstance().getPreferenceStore().get("settings_key_callthru_enabled").value));
		setControlsEnabled(enableCheckBox.isChecked());
		// The listener is attached after setChecked, so restoring the saved state does not write
		// it back through setCallthroughEnabled.
		enableCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setControlsEnabled(isChecked);
				VippieApplication.getSettings().setCallthroughEnabled(isChecked);
			}
		});
		
		// Starts the fetch that fills the country lists. Until it finishes, the country adapter
		// reports zero items.
		new CountryListTask(this).execute();
	}

	/**
	 * Turns every input on or off except the checkbox itself.
	 */
	private void setControlsEnabled(boolean enabled) {
		countrySpinner.setEnabled(enabled);
		wifiSpinner.setEnabled(enabled);
		gsmSpinner.setEnabled(enabled);
		offlineSpinner.setEnabled(enabled);
		pauseSpinner.setEnabled(enabled);
		numberEdit.setEnabled(enabled);
	}
	
	/**
	 * Static so that CountryAdapter and CountryListTask can read the saved country access number
	 * through the application context. Returns "-1" when none has been chosen.
	 */
	public static String getAccessNumber() {
		SharedPreferences preferences = VippieApplication.getContext().getSharedPreferences("CALLTHROUGH", MODE_PRIVATE);
		return preferences.getString("ACCESS","-1");
	}
	
	@Override
	public void onPause() {
		// The number is saved only by a finishing activity, and only when the trimmed text is not
		// blank. Blank text keeps the previously stored ID, and a pause without finishing saves
		// nothing.
		if (isFinishing()) {
			if (!numberEdit.getText().toString().trim().equals("")) {
				String number = numberEdit.getText().toString().trim();
				SharedPreferences preferences = getSharedPreferences("CALLTHROUGH", MODE_PRIVATE);
				preferences.edit().putString("ID", number).commit();
			}
		}		
		super.onPause();
	}
	
	@Override
	public String getActionBarTitle() {
		return getString(R.string.callthrough_title);
	}
	
	@Override
	public void finish() {
		// Returns RESULT_OK to the caller with the enable_callthru extra set to false.
		Intent data = new Intent();
		SettingsManagerImpl.getInstance();
		data.putExtra("enable_callthru", false);
		setResult(RESULT_OK, data);

		super.finish();
	}
}
