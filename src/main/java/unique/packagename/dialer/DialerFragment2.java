/*
 * Runs the dialpad screen: the typed number, a country spinner kept in step with that number, a
 * balance button and a popup for calling a looked-up number. Dialpad events go to
 * DialpadActionHandler, which posts messages to handler. handleMessage then updates the spinner,
 * the number or the balance text, so these view changes happen in one place. The balance listener
 * and the initial cached balance also go through handler. The views are found in onCreateView, so
 * every message case except LOAD_BALANCE needs that method to have run first.
 */
package unique.packagename.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.calllog.CallLog2;
import com.jalvatra.log.Log2;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.sip.SipUri;

import java.util.concurrent.CopyOnWriteArrayList;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.features.balance.Balance;
import unique.packagename.features.balance.BalanceKeys;
import unique.packagename.features.balance.BalanceListener;
import unique.packagename.features.balance.BalanceProvider;
import unique.packagename.features.balance.bonus.BonusItem;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.tellfriend.TellFriendSharer;
import unique.packagename.sip.PhoneNumberHelper;

public final class DialerFragment2 extends DialerFragment {

	/**
	 * Empty hook that DialpadActionHandler calls when voicemail is requested.
	 */
	protected static void idle() {
	}

	Button balanceButton;
	Spinner countrySpinner;
	ImageView addContactIcon;
	CountryAdapter countryAdapter;
	/**
	 * Popup whose own handler receives delayed rate messages from DialpadActionHandler.
	 * lastShownTime is read together with it to shorten that delay.
	 */
	SearchDialog numberInfoPopup;
	long lastShownTime;
	Dialpad dialpad;
	Activity activity;
	private BalanceProvider balanceManager;
	CallLog2 callLog;
	
	/**
	 * Provider callbacks only post the formatted amount to handler, so the button text is set in
	 * handleMessage, where isAdded is checked. Bonus updates are ignored.
	 */
	private BalanceListener balanceListener = new BalanceListener() {
		@Override
		public void onBalanceUpdated(Balance paramBalance) {
			handler.sendMessage(handler.obtainMessage(
					BALANCE_VALUE_UPDATED_MSG, paramBalance.formattedAmount));
		}

		@Override
		public void onBonusesUpdated(CopyOnWriteArrayList<BonusItem> paramList) {
		}
	};

	/**
	 * Message codes for handler. DialpadActionHandler sends the spinner and call-log codes from
	 * outside this class.
	 */
	static final int BALANCE_VALUE_UPDATED_MSG = 5;
	static final int COUNTRY_SPINNER_GONE_MSG = 7;
	static final int COUNTRY_SPINNER_VILIBLE_MSG = 9;
	static final int COUNTRY_NUMBER_FROM_LOG_MSG = 11;
	static final int LOAD_BALANCE = 10;


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BALANCE_VALUE_UPDATED_MSG:
				SpannableString ss;
				final String bal = (String) msg.obj;
				// Balance messages can arrive after the fragment is detached, and getActivity and
				// getString need it attached.
				if(isAdded()){
					DisplayMetrics metrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
					String tmp = getString(R.string.msg_account_state);
					ss = new SpannableString( bal);
					// screens denser than ldpi also show the label in front of the balance
					if(metrics.densityDpi > 120)
					{
						ss = new SpannableString( tmp+ ":\n" +bal);    
						// Worked example: with label "Balance" (7 chars) and amount "5.00", the
						// text is "Balance:\n5.00". The colour span then runs from index 8 to the
						// end, covering the line break and the amount.
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vippie_violet)), tmp.length()+1, ss.length(), 0);
						// At exactly 160 dpi the label and colon shrink to 70%. At higher
						// densities the amount grows to 120% instead.
						if(metrics.densityDpi == 160){
							ss.setSpan(new RelativeSizeSpan(0.7f), 0, tmp.length()+1, 0);
						}else{
							ss.setSpan(new RelativeSizeSpan(1.2f), tmp.length()+1, ss.length(), 0);
						}
					}
					balanceButton.setText(ss, TextView.BufferType.SPANNABLE);
				}
				break;
			// Posted when the number is emptied. It differs from the next case only by hiding the
			// add-contact icon.
			case COUNTRY_SPINNER_VILIBLE_MSG:
				addContactIcon.setVisibility(View.INVISIBLE);
				// The selection listener is detached while the spinner is repositioned and
				// attached again at the end of each branch.
				countrySpinner.setOnItemSelectedListener(null);
				String number = dialpad.getNumber();
				// With no number, or no international prefix, the country comes from settings: the
				// stored ISO code if there is one, otherwise the stored calling code.
				if (number.isEmpty() || PhoneNumberHelper.getInternationalPrefix(number).isEmpty()) {
					countrySpinner.setVisibility(View.VISIBLE);
					int selectedCountry =-1;
					String _iso = VippieApplication.getSettings().getCountryIso();
					if (_iso.isEmpty()) {
						String tmp = VippieApplication.getSettings().getCountryCode();
						if(!tmp.equals("")){
							// Picks the first label containing "(+cc)"; for example, code 48
							// matches a label with "(+48)". selectedCountry stays -1 when nothing
							// matches, whereas selectCountry falls back to 0.
							for (int i = 0; i < countryAdapter.getCount(); i++) {
								String item = countryAdapter.getItem(i).toString();
								String cc = tmp;
								cc = "("+"+"+cc+")";
								if (item.contains(cc)) {
									selectedCountry = i;
									break;
								}
							}
						}
						selectedCountryIndex = selectedCountry;
						countrySpinner.setSelection(selectedCountryIndex, true);

					} else {
						selectCountry(_iso);
					}
					countrySpinner.setOnItemSelectedListener(countrySelectedListener);
				} else {
					String uc = VippieApplication.getSettings().getCountryCode();
					// A number with an international prefix takes its country from the region
					// code. When no region is found, the spinner is hidden rather than reset.
					String iso = PhoneNumberHelper.getRegionCode(number, uc);
					 new StringBuilder("DialerFragment changeNumber ").append(number).append(" userCountryCode: ").append(uc).append(" iso: ").append(iso)
					.append(" CountryCode ").append(PhoneNumberHelper.getCountryCode2(number));
					 Log2.debug();
					if (iso != null) {
						countrySpinner.setVisibility(View.VISIBLE);
						selectCountry(iso);
					} else {
						countrySpinner.setVisibility(View.INVISIBLE);
					}
					countrySpinner.setOnItemSelectedListener(countrySelectedListener);
				}
				break;
			// Posted when the number is non-empty. It shows the add-contact icon, then repeats the
			// country detection of the case above.
			case COUNTRY_SPINNER_GONE_MSG:
				addContactIcon.setVisibility(View.VISIBLE);
				countrySpinner.setOnItemSelectedListener(null);
				String number2 = dialpad.getNumber();
				if (number2.isEmpty() || PhoneNumberHelper.getInternationalPrefix(number2).isEmpty()) {
					countrySpinner.setVisibility(View.VISIBLE);
					int selectedCountry =-1;
					String _iso = VippieApplication.getSettings().getCountryIso();
					if (_iso.isEmpty()) {
						String tmp = VippieApplication.getSettings().getCountryCode();
						if(!tmp.equals("")){
							for (int i = 0; i < countryAdapter.getCount(); i++) {
								String item = countryAdapter.getItem(i).toString();
								String cc = tmp;
								cc = "("+"+"+cc+")";
								if (item.contains(cc)) {
									selectedCountry = i;
									break;
								}
							}
						}
						selectedCountryIndex=selectedCountry;
						countrySpinner.setSelection(selectedCountryIndex, true);

					} else {
						selectCountry(_iso);
					}
					countrySpinner.setOnItemSelectedListener(countrySelectedListener);
				} else {
					String uc2 = VippieApplication.getSettings().getCountryCode();
					String iso = PhoneNumberHelper.getRegionCode(number2, uc2);
					 new StringBuilder("DialerFragment changeNumber ").append(number2).append(" userCountryCode: ").append(uc2).append(" iso: ").append(iso)
					.append(" CountryCode ").append(PhoneNumberHelper.getCountryCode2(number2));
					 Log2.debug();
					if (iso != null) {
						countrySpinner.setVisibility(View.VISIBLE);
						selectCountry(iso);
					} else {
						countrySpinner.setVisibility(View.INVISIBLE);
					}
					countrySpinner.setOnItemSelectedListener(countrySelectedListener);
				}
				break;

			case COUNTRY_NUMBER_FROM_LOG_MSG:
				String number3 = (String) msg.obj;
				// String.replace swaps every "int"; for example, "int4812" becomes "+4812".
				if (number3.startsWith("int")) {
					number3 = number3.replace("int", "+");
				}
				// Fills the dialpad with the call-log number that DialpadActionHandler fetched on
				// a background thread.
				dialpad.setNumber(number3);
				break;
			case LOAD_BALANCE:
				// Fetches the provider again instead of reading balanceManager, so a cleared field
				// does not stop the load request.
				BalanceProvider bp = VippieApplication.getFeatureManager().getBalanceProvider();
				if (bp != null) {
					getActivity();
					bp.handleAction(BalanceKeys.LOAD);
				}
				break;
			}
		}
	};

	/**
	 * Created with the fragment and handed to the dialpad as its listener in onCreateView.
	 */
	private DialpadActionHandler dialpadActions = new DialpadActionHandler(this);
	/**
	 * Spinner position last chosen in code or by the user. It is -1 when a stored calling code
	 * matched no label.
	 */
	int selectedCountryIndex = 0;

	public DialerFragment2() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 callLog = VippieApplication.getCallLog();
		 // Asks the window to keep the soft keyboard hidden on entry.
		 getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	 }
 

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = super.onCreateView(inflater, container, savedInstanceState);
		activity = getActivity();
		// Each popup action reads the current dialpad number. The free calls resolve it to a SIP
		// user through the dialpad lookup and clear the search afterwards; the paid call goes
		// through callNumber.
		numberInfoPopup = new SearchDialog(activity, new SearchDialogListener() {

			@Override
			public void callFreeVideo() {
				String sip = dialpad.lookupUser(
						dialpad.getNumber());
				SipUri number = SipUri.create(sip, "", dialpad.getNumber(), "");
				CallActivity.startCall(activity, number, true);
				dialpad.resetSearch();
			}

			@Override
			public void callFreeAudio() {
				String sip = dialpad.lookupUser(
						dialpad.getNumber());
				SipUri number = SipUri.create(sip, "", dialpad.getNumber(), "");
				CallActivity.startCall(activity, number, false);
				dialpad.resetSearch();
			}

			@Override
			public void callPaid() {
				callNumber(dialpad.getNumber());

			}

			@Override
			public void invite() {
				TellFriendSharer ts = new TellFriendSharer(activity);
				ts.sendSms(dialpad.getNumber());

			}

		});
		dialpad = (Dialpad)v.findViewById(R.id.dialer_dialpad);
		dialpad.setListener(dialpadActions);
		addContactIcon =(ImageView) v.findViewById(R.id.add_contact_icon);
		countrySpinner = (Spinner) v.findViewById(R.id.country_spinner);
		// The spinner shows this adapter's labels, and the country searches below read them back
		// through getItem.
		countryAdapter = new CountryAdapter(this, activity);
		countrySpinner.setAdapter(countryAdapter);
		balanceButton = (Button) v.findViewById(R.id.dialpad_btn_balance);
		balanceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AccountFragmentActivity.class);
				startActivity(i);
			}
		});
		addContactIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = dialpad.getNumber();
				Intent intent = new Intent(android.content.Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
				startActivity(intent);
			}
		});
		// Attached only after the adapter is set. The listener's first onItemSelected call only
		// switches countrySpinnerEnabled on.
		countrySpinner.setOnItemSelectedListener(countrySelectedListener);
		// Starts each new view with an empty number.
		dialpad.setNumber("");

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		sipManager.ensureRunning();
		// Registers for updates, shows any cached balance at once through handler, then queues a
		// load request for handleMessage to perform.
		balanceManager = VippieApplication.getFeatureManager().getBalanceProvider();
		if (balanceManager != null) {
			balanceManager.addListener(balanceListener);
			Balance balance = balanceManager.getBalance();
			if (balance != null) {
				handler.sendMessage(handler.obtainMessage(BALANCE_VALUE_UPDATED_MSG, balance.formattedAmount));
			}
		}
		handler.sendEmptyMessage(LOAD_BALANCE);
		}


	@Override
	public void onResume() {
		super.onResume();
		 // Vibration and key sounds are read from settings on every resume. onPause forces them
		 // off and marks the dialpad paused.
		 AccountSettings settings = VippieApplication.getSettings();
		dialpad.setVibration(settings.isVibrationEnabled());
		dialpad.setSounds(settings.isKeytonesEnabled());
		dialpad.setPaused(false);
		// Requests a refresh each time the screen resumes, but only if a provider was found in
		// onViewCreated.
		if (balanceManager != null) {
			getActivity();
			balanceManager.handleAction(BalanceKeys.REFRESH);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		dialpad.setVibration(false);
		dialpad.setSounds(false);
		dialpad.setPaused(true);
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener added in onViewCreated and drops the provider reference.
		if (balanceManager != null) {
			balanceManager.removeListener(balanceListener);
			balanceManager = null;
		}
		super.onDestroy();
	}




	/**
	 * Starts false, so the first onItemSelected call only sets it to true and leaves the number
	 * untouched.
	 */
	boolean countrySpinnerEnabled = false;
	AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log2.error();
			if(countrySpinnerEnabled){
			selectedCountryIndex = position;
			String number = dialpad.getNumber();
			 new StringBuilder("DialerFragment changeCountry number ").append(number).append(" position ").append(position);
			 Log2.debug();
			String country = countryAdapter.getItem(selectedCountryIndex).toString();
			// Takes the calling code between "(+" and the next ")". For a label holding "(+48)",
			// i1 points just after the plus and cc is "48".
			int i1 = country.indexOf("(+") + 2;
			int i2 = country.indexOf(")", i1);
			String cc = country.substring(i1, i2);
			String withPrefix = PhoneNumberHelper.withPrefix(number, "", "");
			// Numbers of at least five characters after withPrefix get the new code swapped in. If
			// a country code is detected, the international prefix is kept and the national part
			// reattached; otherwise "+cc" is put in front. Shorter or empty numbers become "+cc"
			// alone, such as "+48".
			if (!number.isEmpty() && withPrefix.length() >= 5) {
				String tmp = PhoneNumberHelper.getCountryCode2(number);
				Log2.debug();
				if (tmp != null) {
					number = PhoneNumberHelper.getInternationalPrefix(number) + cc
							+ PhoneNumberHelper.getNationalNumber2(number);
				} else {
					number = "+" + cc + number;
				}
			} else {
				number = "+" + cc;
			}
			dialpad.setNumber(number);
		}
			else{
				countrySpinnerEnabled = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Resets to the first position when the spinner reports no selection.
			selectedCountryIndex = 0;
		}
	};

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.more_dialpad);
	}

	/**
	 * Selects the first label containing the upper-cased ISO code in brackets; for example, "pl"
	 * matches "[PL]". An empty code or no match selects position 0.
	 */
	void selectCountry(String countryIso){
		int selectedCountry = 0;
		if(!countryIso.equals("")){
		for (int i = 0; i < countryAdapter.getCount(); i++) {
			String item = countryAdapter.getItem(i).toString();
			String iso = countryIso;
			iso = "" + "[" + iso.toUpperCase() + "]" + "";
			if (item.contains(iso)) {
				selectedCountry = i;
				break;
			}
		}
		}
		selectedCountryIndex = selectedCountry;
		countrySpinner.setSelection(selectedCountryIndex, true);
	}

}
