/*
 * Drives phone-number registration: the user types a number, confirms it in a dialog, then either
 * submits a four-digit code that arrives by SMS or asks for a callback instead.
 * RegisterClickListener normalizes and length-checks the number. SmsConfirmAction or
 * CallbackConfirmAction then calls registrationClient.startRegistration, and SendCodeClickListener
 * passes the code to a SecondStepThread. Server replies come back through the
 * RegistrationFragment$8 object created in onCreateView. Screen flow is held in stateMachine:
 * listeners and callbacks set its numbered states, onCreateView and onResume raise its ready flag,
 * and onPause lowers it. onResume can fill the code from the SMS inbox and registers receivers for
 * incoming activation messages, which onPause unregisters before calling
 * registrationClient.save().
 */
package unique.packagename.registration.number;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import java.util.Arrays;
import java.util.List;

import unique.packagename.activation.ActivationCodes;
import unique.packagename.activation.SmsActivationReceiver;
import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.registration.Country;
import unique.packagename.registration.InputValidator;
import unique.packagename.registration.fragment.RegistrationModeListener;
import unique.packagename.sip.PhoneNumberHelper;
import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.ui.dialog.TransparentRegistrationDialog;
import unique.packagename.widget.DefocusableEditText;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.log.Log2;

public class RegistrationFragment extends BaseRegistrationFragment {
	/**
	 * Key under which putRegistrationNumber stores a Parcelable number and readNumberFromBundle
	 * reads it back.
	 */
	private static final String REGISTRATION_NUMBER_EXTRA = "registration_number_extra";
	/**
	 * Key for the starting state that onCreateView reads, with 10 as the default when the extra is
	 * missing.
	 */
	private static final String REGISTRATION_STATE_EXTRA = "registration_state_extra";
	/**
	 * For these country codes normalizePhoneNumber keeps a leading country code on the result.
	 * Arrays.asList gives a fixed-size list.
	 */
	private static List<String> noTrunkCountryCodes = Arrays.asList("7", "47", "39");
	DefocusableEditText phoneNumberField,
	 verificationCodeField;
	LinearLayout registerButton, sendCodeButton, startCallbackButton;
	TextView countdownView, createInfoView, countryCodeView;
	View signUpView, verificationCodeSection;
	protected RegistrationStateController stateMachine = new RegistrationStateController(this);
	RegistrationModeListener listener;
	RegistrationHandler registrationClient;
	TextView codeSentView;
	LinearLayout phoneNumberFrame;
	ResendCodeTimer resendCodeTimer;
	/**
	 * Set to true by the pending-conflict callback just before the no-code email dialog opens.
	 */
	boolean verificationRequested = false;
	/**
	 * Decided in onCreateView, then passed to every startRegistration call and to
	 * SecondStepThread.
	 */
	boolean updatingNumber = false;
	/**
	 * Both stay empty until readNumberFromBundle finds a RegistrationNumber; an empty value means
	 * nothing to restore. savedPhoneNumber gets the raw number and prefilledNumber gets the
	 * country ISO.
	 */
	private String savedPhoneNumber = "";
	private String prefilledNumber = "";
	/**
	 * Receivers and reader for obtaining the activation code from SMS.
	 */
	private SmsActivationReceiver smsReceiver;
	/**
	 * Created at the end of onCreateView and used in onResume. This relies on the fragment
	 * lifecycle calling onCreateView before onResume.
	 */
	private ActivationCodes SmsReader;
	private ActivationSmsReceiver activationReceiver;
	private ViewGroup container;

	/**
	 * Stores the number as a Parcelable extra under the key that readNumberFromBundle looks up.
	 */
	public static Intent putRegistrationNumber(Intent intent, RegistrationNumber number) {
		return intent.putExtra(REGISTRATION_NUMBER_EXTRA, number);
	}

	public static Intent putRegistrationState(Intent intent) {
		// Writes state 2, which onCreateView reads to start the state machine there instead of at
		// the default 10.
		return intent.putExtra(REGISTRATION_STATE_EXTRA, 2);
	}

	@Override
	public final String getTitle(Context context) {
		return null;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.registration_activity_number;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		this.container = container;
		// Pans instead of resizing and keeps the keyboard hidden on entry; resizeForKeyboard is
		// called only once the phone field gains focus in state 10.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		new StringBuilder("ANdorid version: ").append(Build.VERSION.RELEASE).append(", Device model: ")
				.append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(", device Id is: ").append(deviceId);
		Log2.debug();
			
		Intent intent = activity.getIntent();
		String action = intent.getAction();
		// The update flow is chosen either by the intent action or by a subclass overriding
		// isUpdatePhoneNumberFlow.
		updatingNumber = "action_update_phone_number".equals(action) || isUpdatePhoneNumberFlow();

		// The client gets its callback object before init, so any reply it delivers reaches
		// RegistrationFragment$8 and, through it, this fragment.
		registrationClient = new RegistrationHandler(activity, new RegistrationFragment$8(this));
		registrationClient.init(deviceId);

		phoneNumberField = (DefocusableEditText) view.findViewById(R.id.registration_phone_number_value);
		phoneNumberFrame = (LinearLayout) view.findViewById(R.id.registration_phone_number_frame);
		verificationCodeField = (DefocusableEditText) view.findViewById(R.id.verification_code_value);
		countryCodeView = (TextView) view.findViewById(R.id.registration_country_code_value);
		registerButton = (LinearLayout) view.findViewById(R.id.registration_register_button);
		sendCodeButton = (LinearLayout) view.findViewById(R.id.registration_send_code_button);
		startCallbackButton = (LinearLayout) view.findViewById(R.id.registration_start_callback);
		verificationCodeSection = view.findViewById(R.id.verification_code_section);
		signUpView = (TextView) view.findViewById(R.id.sign_up_with_registration);
		codeSentView = (TextView) view.findViewById(R.id.registration_code_sent);
		countdownView = (TextView) view.findViewById(R.id.registration_countdown);
		createInfoView = (TextView) view.findViewById(R.id.registration_create_info);

		// Only fills savedPhoneNumber and prefilledNumber here. The country is applied later in
		// onViewCreated, and the field text is written only by restoreFromBundle.
		readNumberFromBundle(getArguments());

		registerButton.setOnClickListener(new RegisterClickListener(this));

		sendCodeButton.setOnClickListener(new SendCodeClickListener(this));

		// ready is raised before the first setState, as onResume also does. A launch intent
		// without the state extra starts at 10.
		stateMachine.ready = true;
		int state = activity.getIntent().getIntExtra(RegistrationFragment.REGISTRATION_STATE_EXTRA, 10);
		stateMachine.setState(state);

		phoneNumberField.setOnFocusChangeListener(new PhoneFocusListener(this));
		phoneNumberField.setOnEditorActionListener(new PhoneEditorActionListener(this));

		verificationCodeField.setOnEditorActionListener(new CodeEditorActionListener(this));

		SmsReader = new ActivationCodes(activity);
		return view;
	}

	/**
	 * Acts only when the bundle carries a number: it puts the number back in the field, selects
	 * its country and, if the screen is still in state 10, moves to state 1. State 1 is the same
	 * state reached by focusing the phone field.
	 */
	public final void restoreFromBundle(Bundle bundle) {
		if (readNumberFromBundle(bundle)) {
			restorePhoneNumberField();
			sendPrefilledNumber();
			if (stateMachine.state == 10) {
				stateMachine.setState(1);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Applies the country ISO that readNumberFromBundle stored during onCreateView.
		sendPrefilledNumber();
	}

	private void sendPrefilledNumber() {
		// An empty ISO, meaning no bundle number was read, leaves the current country selection
		// alone.
		if (prefilledNumber.length() > 0) {
			selectCountry(prefilledNumber, false);
		}
	}

	/**
	 * Returns true only for a non-null bundle holding a non-null number. Otherwise both fields
	 * keep their previous values.
	 */
	private boolean readNumberFromBundle(Bundle bundle) {
		if (bundle != null) {
			RegistrationNumber registrationNumber = (RegistrationNumber) bundle.getParcelable(REGISTRATION_NUMBER_EXTRA);
			if (registrationNumber != null) {
				savedPhoneNumber = registrationNumber.rawNumber;
				prefilledNumber = registrationNumber.countryIso;
				return true;
			}
		}
		return false;
	}

	/**
	 * Hook for subclasses: returning true makes onCreateView treat the screen as the update-number
	 * flow regardless of the intent action.
	 */
	protected boolean isUpdatePhoneNumberFlow() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		stateMachine.ready = true;
		// The lookup key is the selected code followed by the normalized number, for example "44"
		// + "2079460000" gives "442079460000".
		String num = getSelectedCountryCode() + getFullNumber();
		// Integer.parseInt throws NumberFormatException unless the stored value is a plain integer
		// string, and it also throws for null.
		int phoneNumber = Integer.parseInt(registrationClient.getStoredValue(num));
		// Only a stored 201 triggers the inbox scan below.
		boolean isSendCodeRequisted = 201 == phoneNumber;
		if (isSendCodeRequisted) {
			String code = null;
			// Asks for message bodies from senders whose address ends in a fixed suffix, newest
			// first; only the first row is examined.
			Cursor cursor = SmsReader.activity.getContentResolver()
					.query(Uri.parse("content://sms/inbox"), new String[]{"body"}, "address like ('%Ocy')", null, "date desc");
			// startManagingCursor hands the cursor's lifecycle to the activity.
			SmsReader.activity.startManagingCursor(cursor);
			if (cursor.moveToFirst()) {
				code = ActivationCodes.parseActivationCode(cursor.getString(cursor.getColumnIndexOrThrow("body")).toString());
			} else {
				String.format("Not found SMS with activation code for contact: %s", "Ocy");
				Log2.warning();
			}
			// code stays null when no message matched or parsing found nothing, and then the field
			// is left unchanged.
			if (code != null) {
				verificationCodeField.setText(code);
				Toast.makeText(activity, getResources().getText(R.string.account_activation_sms_obtained), Toast.LENGTH_SHORT).show();
			}
		}
		// Both receivers are registered on every resume and released again in onPause.
		try {
			IntentFilter intentReceiver = new IntentFilter(SmsActivationReceiver.ACTIVATION_ACTION);
			activationReceiver = new ActivationSmsReceiver(this);
			SipRTCClient.registerLocalReceiver(activity, activationReceiver, intentReceiver);
			smsReceiver = new SmsActivationReceiver();
			IntentFilter smsReceiverFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// The SMS_RECEIVED filter carries priority 4.
			smsReceiverFilter.setPriority(4);
			activity.registerReceiver(smsReceiver, smsReceiverFilter);
		} catch (Exception e) {
			Log2.warning();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement RegistrationModeListener, because
			// PhoneFocusListener calls listener.selectMode on it.
			listener = (RegistrationModeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IOnRegistrationBtnListener");
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Both unregistrations share one try block. If the first throws, the second is skipped and
		// neither field is set to null.
		try {
			activity.unregisterReceiver(activationReceiver);
			activity.unregisterReceiver(smsReceiver);
			smsReceiver = null;
			activationReceiver = null;
		} catch (Exception e) {
			Log2.warning();
		}

		// ready is lowered before registrationClient.save() runs; onResume raises it again.
		stateMachine.ready = false;
		registrationClient.save();
	}

	public static void showWrongLengthError(EditText phoneNumberField) {
		phoneNumberField.setError(phoneNumberField.getContext().getString(com.northeastvoip.ocy.R.string.registration_wrong_number_length));
	}

	/**
	 * Inclusive bounds on the string length: "1234" fails, "12345" passes, 15 characters pass and
	 * 16 fail.
	 */
	public static boolean isValidNumber(String number) {
		return ((number.length() >= 5) && (number.length() <= 15));
	}

	final void restorePhoneNumberField() {
		String number = savedPhoneNumber;
		if (number.length() == 0) {
			// With no saved number, the field falls back to getLocalPhoneNumber.
			number = getLocalPhoneNumber();
		}
		phoneNumberField.setText(number);
	}

	final String getPhoneNumberText() {
		return phoneNumberField.getText().toString();
	}

	protected final String getFullNumber() {
		// The result depends on both the field text and the currently selected country, so
		// changing the country changes the number built from the same text.
		return normalizePhoneNumber(getPhoneNumberText(), getSelectedCountryCode());

	}

	public static String normalizePhoneNumber(String phoneNumber, String countryCode) {
	    // Removes every non-digit, including spaces, dashes and '+'.
	    String result = phoneNumber.replaceAll("\\D", "");
		if (result.startsWith("+")) {
			result = result.substring(1);
		} else if (result.startsWith("00")) {
			result = result.substring(2);
		} else if (result.startsWith("011")) {
			result = result.substring(3);
		} else if (result.startsWith("0")) {
			result = countryCode + result.substring(1);
		}
		// strip the leading country code, except for the listed country codes
		if (result.startsWith(countryCode) && !isNoTrunkCountryCode(countryCode)) {
			// Any result that begins with the code's digits loses them once. With "1", "+1 212 555
			// 0100" becomes "2125550100"; with the listed code "7", "79161234567" stays whole.
			// replaceFirst reads the code as a regex, which is literal for a code made only of
			// digits.
			result = result.replaceFirst(countryCode, "");
		}
		return result;
	}

	private static boolean isNoTrunkCountryCode(String countryCode) {
	    // Exact string comparison against each listed code.
	    for (String code : noTrunkCountryCodes) {
	        if (code.equals(countryCode)) {
	            return true;
	        }
	    }
	    return false;
	}

	static String formatNumber(RegistrationNumber number) {
		// Gives, for example, "+44 2079460000" from code "44" and raw number "2079460000".
		return "+" + number.countryCode + " " + number.rawNumber;
	}

	/**
	 * Reached from CallbackClickListener, and from the number-conflict, forbidden and failed-test
	 * tasks. Confirming the dialog runs CallbackConfirmAction for the same number.
	 */
	protected final void showCallbackDialog(RegistrationNumber number) {
		String phoneNumberString = formatNumber(number);
		Activity activity = this.activity;
		CallbackConfirmAction listener = new CallbackConfirmAction(this, number);
		TransparentRegistrationDialog dialog = new TransparentRegistrationDialog(activity);
		TextView tvNumber = (TextView) dialog.inflateContent(R.layout.registration_dialog_callback_ask).findViewById(R.id.registration_dialog_callback_number);
		tvNumber.setText(phoneNumberString);
		dialog.setGoAction(listener);
		dialog.hideGoIcon();
		dialog.hideBackIcon();
		dialog.fillParentHeight();
		dialog.setBackgroundWhite();
		dialog.show();
	}

	protected final void cancelCountdown() {
		// Nothing to cancel before a timer exists; an exception from cancel is logged at info
		// level and swallowed.
		if (resendCodeTimer != null) {
			try {
				resendCodeTimer.cancel();
			} catch (Exception e) {
				Log2.info("RegistrationActivityStepTwo error finish counter: ", e);
			}
		}
	}

	@Override
	protected final void onCountryChanged(String countryCode) {
		// The label shows the code with a '+' in front, for example "+44".
		countryCodeView.setText("+" + countryCode);
	}

      static final class PhoneFocusListener implements View.OnFocusChangeListener
      {
        final RegistrationFragment fragment;
        
        PhoneFocusListener(RegistrationFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public final void onFocusChange(View view, boolean flag)
        {
            // The focus flag is ignored, so either gaining or losing focus counts. Because the
            // state then becomes 1, the block runs once per visit to state 10.
            if(fragment.stateMachine.state == 10) {
            	fragment.resizeForKeyboard();
                fragment.stateMachine.setState(1);
                fragment.listener.selectMode(1);
            }
        }
      }

          static final class NoCodeEmailAction implements ActionCallback
          {
            final RegistrationNumber number;
            final RegistrationFragment fragment;

            @Override
            public final void onAction(RegistrationDialog dialog, Object... params)
            {
                // params must hold at least one String, or the cast and index throw
                // ClassCastException or ArrayIndexOutOfBoundsException.
                String s = (String)params[0];
                // The request is keyed by preparedNumber, not by the raw number the user sees.
                String numberKey = number.preparedNumber;
                VoicemailEmailThread vm = new VoicemailEmailThread(fragment.registrationClient, numberKey,
                		fragment.deviceId, s);
                // The thread is started before the dialog is cancelled, so closing the dialog does
                // not depend on the request finishing.
                vm.start();
                dialog.dialog.cancel();
            }

            NoCodeEmailAction(RegistrationFragment fragment, RegistrationNumber number)
            {
                this.fragment = fragment;
                this.number = number;
            }
          }

      static final class PhoneEditorActionListener implements TextView.OnEditorActionListener
      {
        final RegistrationFragment fragment;

        @Override
        public final boolean onEditorAction(TextView view, int i, KeyEvent event)
        {
            boolean flag = false;
            // "next" IME action
            if(i == 5)
            {
            	// Runs RegisterClickListener exactly as a tap would. Returning true consumes the
            	// action, so the keyboard does not move focus on its own.
            	fragment.registerButton.performClick();
                flag = true;
            }
            
            return flag;
        }

        PhoneEditorActionListener(RegistrationFragment fragment)
        {
            this.fragment = fragment;
        }
      }

      static final class CodeEditorActionListener implements TextView.OnEditorActionListener
      {
        final RegistrationFragment fragment;

        @Override
        public final boolean onEditorAction(TextView view, int i, KeyEvent event)
        {
        	boolean flag = false;
        	
            // "go" IME action
            if(i == 2)
            {
            	// Runs SendCodeClickListener as a tap would, and returning true consumes the
            	// action.
            	fragment.sendCodeButton.performClick();
            	flag = true;
            }
            
            return flag;
        }

        CodeEditorActionListener(RegistrationFragment fragment)
        {
            this.fragment = fragment;
        }
      }

      static final class RegisterClickListener implements View.OnClickListener
      {
        final RegistrationFragment fragment;

        @Override
        public final void onClick(View view)
        {
					fragment.hideKeyboard();

					String enteredNumber = fragment.getPhoneNumberText();
					// When the typed text identifies a country, that country is selected and its
					// prefixes are removed from the field before the number is built below.
					final Country detectedCountry = fragment.findCountryForNumber(enteredNumber);
					if (detectedCountry != null) {
						fragment.selectCountry(detectedCountry.getIsoCode(), true);
						String strippedNumber = PhoneNumberHelper.stripPrefixes(fragment.getPhoneNumberText(), String.valueOf(detectedCountry.countryCode));
						fragment.phoneNumberField.setText(strippedNumber);
					}

					// Clearing focus fires PhoneFocusListener again, which changes nothing once
					// the state has left 10.
					fragment.phoneNumberField.clearFocus();

        	// getFullNumber normalizes the field text as rewritten above, against the country
        	// selected above.
        	final RegistrationNumber number = new RegistrationNumber(
          				fragment.getSelectedCountryIso(),
          				fragment.getSelectedCountryCode(),
          				fragment.getFullNumber());
					// Only the raw number's length is checked here, with no check on its digits'
					// meaning.
					if (RegistrationFragment.isValidNumber(number.rawNumber)) {
						String phoneNumberString = RegistrationFragment.formatNumber(number);
						Activity activity = fragment.activity;
						SmsConfirmAction listener = new SmsConfirmAction(fragment, number);

						TransparentRegistrationDialog dialog = new TransparentRegistrationDialog(activity);
						((TextView) dialog.inflateContent(R.layout.registration_dialog_sms_ask).findViewById(R.id.registration_dialog_sms_number))
								.setText(phoneNumberString);
						// Choosing "Yes" runs SmsConfirmAction, which starts the SMS registration
						// and shows the progress dialog.
						dialog.configureGo(activity.getString(R.string.button_yes), 0, listener);
						dialog.hideGoIcon();
						dialog.setBackText(activity.getString(R.string.button_no));
						dialog.hideBackIcon();
						dialog.fillParentHeight();
						dialog.mainBackground.setBackgroundResource(R.drawable.bg_gradient);
						dialog.show();
						// Each valid Register click rebinds the callback button to that click's
						// number.
						fragment.startCallbackButton.setOnClickListener(new CallbackClickListener(fragment, number));
					} else {
						// An invalid length shows an error on the field and opens no dialog.
						RegistrationFragment.showWrongLengthError(fragment.phoneNumberField);
					}
        }

        RegisterClickListener(RegistrationFragment fragment)
        {
            this.fragment = fragment;
        }
      }

      static final class CallbackClickListener implements View.OnClickListener
      {
        final RegistrationNumber number;
        final RegistrationFragment fragment;
        
        CallbackClickListener(RegistrationFragment fragment, RegistrationNumber number)
        {
        	this.fragment = fragment;
        	this.number = number;
        }
        @Override
        public final void onClick(View view)
        {
        	// Asks before starting a callback registration for the number captured at the last
        	// valid Register click.
        	fragment.showCallbackDialog(number);
        }

      }

      static final class SendCodeClickListener implements View.OnClickListener
      {
        final RegistrationFragment fragment;
        
        SendCodeClickListener(RegistrationFragment fragment)
        {
            this.fragment = fragment;
        }
        @Override
        public final void onClick(View view)
        {
            String code = fragment.verificationCodeField.getText().toString();
            // Anything that isn't a four-digit number leaves the state and the threads untouched
            // and only marks the field.
            if(InputValidator.isFourDigitNumber(code))
            {
            	// The state changes before the progress dialog and the thread start.
            	fragment.stateMachine.setState(9);
                // The number is rebuilt from the field as it is now, so edits made after
                // registering change the number sent with the code.
                final RegistrationNumber number = new RegistrationNumber(fragment.getSelectedCountryIso(), 
                		fragment.getSelectedCountryCode(), fragment.getFullNumber());
                fragment.progressDialog = ProgressDialog.show(fragment.activity, fragment.getText(R.string.profile_progress_title),
                		fragment.getText(R.string.please_wait));
                SecondStepThread secondstepthread = new SecondStepThread(fragment.registrationClient, number, code,
                        fragment.updatingNumber);
                secondstepthread.start();
            } else
            {
                fragment.verificationCodeField.setError(fragment.getText(R.string.registration_invalid_verification_code));
            }
         }
      }

      static final class SmsConfirmAction implements ActionCallback
      {
        final RegistrationNumber number;
        final RegistrationFragment fragment;

        @Override
        public final void onAction(RegistrationDialog dialog, Object... params)
        {
            // The SMS route passes "-1" where CallbackConfirmAction passes "-2"; the update flag
            // travels with both.
            fragment.registrationClient.startRegistration(number, "-1", fragment.updatingNumber);
            // The reply tasks in RegistrationFragment$8 later close the wait through
            // dismissProgress.
            fragment.progressDialog = ProgressDialog.show(fragment.activity, fragment.getText(R.string.profile_progress_title), 
            		fragment.getText(R.string.please_wait));
            dialog.dialog.cancel();
        }

        SmsConfirmAction(RegistrationFragment fragment, RegistrationNumber number)
        {
            this.fragment = fragment;
            this.number = number;
        }
      }

      static final class CallbackConfirmAction implements ActionCallback
      {
        final RegistrationNumber number;
        final RegistrationFragment fragment;

        @Override
        public final void onAction(RegistrationDialog dialog, Object... params)
        {
            // Unlike the SMS route, no progress dialog is shown here before the confirm dialog
            // closes.
            fragment.registrationClient.startRegistration(number, "-2", fragment.updatingNumber);
            dialog.dialog.cancel();
        }

        CallbackConfirmAction(RegistrationFragment fragment, RegistrationNumber number)
        {
            this.fragment = fragment;
            this.number = number;
        }
      }
}
