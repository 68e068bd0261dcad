/*
 * Runs a login screen that accepts either an account username with a password or a phone number,
 * and sends users who are already registered straight to the tabs screen. onCreateView wires the
 * fields, and the login button then takes one of two paths. A numeric username is normalized and
 * sent by LoginThread through the number RegistrationHandler; anything else goes by IdLoginThread,
 * with its password, through the id RegistrationHandler. Each handler answers through its own
 * callback set, whose handlers post work via countryLookup to dismiss the progress dialog and then
 * show a toast, open the existing account or move on to SingleActivityRegistration. onResume
 * separately activates an account from a link that carries a code.
 */
package unique.packagename.registration.id;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.registration.Country;
import unique.packagename.registration.fragment.LoginModeListener;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.registration.number.LoginThread;
import unique.packagename.registration.number.RegistrationCallbacks;
import unique.packagename.registration.number.RegistrationHandler;
import unique.packagename.registration.number.RegistrationNumber;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.ui.dialog.TransparentRegistrationDialog;
import unique.packagename.util.StringUtils2;
import unique.packagename.widget.DefocusableEditText;

public class LoginFragment extends BaseRegistrationFragment {

	DefocusableEditText	usernameField;
	DefocusableEditText	passwordField;
	TextView			lostPasswordLink;
	LinearLayout		loginButton;
	TableRow			passwordRow;
	TextView			countryCodeView;

	/**
	 * Handles phone-number logins; its callbacks are the anonymous RegistrationCallbacks built in
	 * onCreateView.
	 */
	RegistrationHandler	numberChecker;

	/**
	 * Handles username and password logins; its callbacks are the anonymous RegistrationCallback
	 * built in onCreateView.
	 */
	unique.packagename.registration.id.RegistrationHandler		registrationHelper;

	private LoginModeListener	loginListener;

	@Override
	protected int getLayoutResId() {
		return R.layout.registration_activity_id_login;
	}

	/**
	 * Set by a numeric login just before LoginThread starts, and read later by onAddedToQueue to
	 * carry the number into the next screen.
	 */
	RegistrationNumber	registrationNumber	= null;

	@Override
	public final String getTitle(Context context) {
		return null;
	}

	/**
	 * Holds the screen state. It is enabled and reset to 0 at the end of onCreateView, moved on by
	 * updateState, and checked for state 3 by both keyboard action listeners.
	 */
	VisibilityController	stateMachine		= new VisibilityController(this);

	protected boolean isAutoLoginEnabled() {
		return false;
	}

	@Override
	protected final String existingAccountMessage() {
		return getString(R.string.registration_logged_in);
	}

	@Override
	protected final void onCountryChanged(final String countryCode) {
		// Stays null until onCreateView finds the view, and is never set when the user is already
		// registered.
		if (countryCodeView != null) {
			countryCodeView.setText("+" + countryCode);
		}
	}

	@Override
	protected final void setupCountryAdapter() {
		adapter = new ClosedLabelSpinnerAdapter(activity);
		countrySpinner.setAdapter(adapter);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		// A registered user skips this screen entirely, so none of the views or handlers below are
		// set up in that case.
		if (VippieApplication.getSettings().isRegistered()) {
			Intent intent = new Intent(activity, TabsFragmentActivity.class);
			startActivity(intent);
			activity.finish();
		} else {
			usernameField = (DefocusableEditText) view.findViewById(R.id.registration_user_login);
			passwordField = (DefocusableEditText) view.findViewById(R.id.registration_vippie_pass_value);
			loginButton = (LinearLayout) view.findViewById(R.id.registration_vippie_pass_button);

			loginButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard();
					String user = getUsername();
					String pass = passwordField.getText().toString();
					// Computed before the condition so the username error is always shown, even
					// when the password check below already fails.
					boolean usernameValid = validateUsername();
					// a numeric username logs in by phone number, so no password is needed
					if ((validatePassword() || isNumericUsername()) && usernameValid) {
						String code = getSelectedCountryCode();
						String iso = getSelectedCountryIso();
						boolean num = isNumericUsername();
						progressDialog = ProgressDialog.show(activity, getText(R.string.profile_progress_title), getText(R.string.registration_loging_in));
						if (num) {
							// The normalized number replaces the typed text, and the field keeps
							// it so that onAddedToQueue can forward the same number.
							user = unique.packagename.registration.number.RegistrationFragment.normalizePhoneNumber(user, code);
							registrationNumber = new RegistrationNumber(iso, code, user);
							new LoginThread(numberChecker, registrationNumber).start();
						} else {
							// The id path still gets a RegistrationNumber, built from the selected
							// country's ISO and dialling code but with no number.
							new IdLoginThread(registrationHelper, user, pass, new RegistrationNumber(iso, code)).start();
						}
					}
				}
			});

			usernameField.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// When focus leaves a numeric username, the country is guessed from the number
					// and the spinner is moved to it, which in turn updates the country code
					// label.
					if (!hasFocus && isNumericUsername()) {
						Country peekedCountry = findCountryForNumber(getUsername());
						if (peekedCountry != null) {
							int position = indexOfCountryIso(peekedCountry.getIsoCode());
							countrySpinner.setSelection(position, true);
						}
					}
					if (!hasFocus) {
						// An empty field is not validated, so merely tabbing past it shows no
						// error.
						if (!StringUtils2.isBlank(usernameField.getText().toString())) {
							validateUsername();
						}
					}
					// Runs on every focus change, but it only acts while the state is still 0.
					updateState();
				}
			});
			usernameField.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Login fires only when the state is 3; otherwise returning false leaves the
					// NEXT action to its default handling.
					if (actionId == EditorInfo.IME_ACTION_NEXT) {
						if (stateMachine.state == 3) {
							loginButton.performClick();
							return true;
						}
					}
					return false;
				}
			});

			passwordField.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						validatePassword();
					}
					updateState();
				}
			});

			lostPasswordLink = (TextView) view.findViewById(R.id.registration_login_password_lost);

			lostPasswordLink.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the lost-password screen and closes this activity, so going back does
					// not return here.
					activity.startActivity(new Intent(activity, LostPasswordActivity.class));
					activity.finish();
				}
			});
			termsLayout.setVisibility(View.GONE);
			passwordField.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// GO from the password field acts the same way as NEXT from the username
					// field: it clicks login only in state 3.
					if (actionId == EditorInfo.IME_ACTION_GO) {
						if (stateMachine.state == 3) {
							loginButton.performClick();
							return true;
						}
					}
					return false;
				}
			});
			passwordRow = (TableRow) view.findViewById(R.id.login_password);
			countryCodeView = (TextView) view.findViewById(R.id.registration_country_code_value);
			registrationHelper = new unique.packagename.registration.id.RegistrationHandler(activity, new RegistrationCallback() {

				// Server, unknown and deactivation errors only close the progress dialog and show
				// no message.
				public void onServerInternalError() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					}, "seServerInternalError");
				}

				@Override
				public void onUnknownError() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					}, "onUnknownError");
				}

				@Override
				public void onConnectionFailed() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Toast.makeText(activity, getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
						}
					}, "onConnectionError");
				}

				public void onBadlyDeactivatedAccount() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					}, "onBadlyDeactivatedAccount");
				}

				@Override
				public void onLoggedIn(final String userId, final String number, final String password, final RegistrationNumber registrationNumber) {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							showExistingAccount(userId, number, password, registrationNumber);
						}
					}, "onAccount");
				}

				@Override
				public void onWrongLoginOrPassword() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Toast.makeText(activity, getText(R.string.registration_wrong_user_pass), Toast.LENGTH_LONG).show();
						}
					}, "onWrongUserPass");
				}

				@Override
				public void onUsedVippieId() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					}, "onUsedVippieId");
				}

				@Override
				public void onUsedEmail() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					}, "onUsedEmail");
				}

				@Override
				public void onWrongEmail() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					}, "onWrongEmail");
				}

				@Override
				public void onRegistered(String userId, String number) {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					}, "onWaitingForActivation");
				}

				@Override
				public void onNotActivated() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Toast.makeText(activity, getText(R.string.registration_not_activated), Toast.LENGTH_LONG).show();
						}
					}, "onNotActivated");
				}

				@Override
				public void onRequestFinished() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					}, "onEnd");
				}

				@Override
				public void onRequestStarted() {
				}

				@Override
				public void onTooManyDevices() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Toast.makeText(activity,
									getString(R.string.registration_too_many_devices, getString(R.string.app_name)), Toast.LENGTH_LONG).show();						}
					}, "onTooManyDevices");
				}
			});
			// Most number outcomes end in dismissProgress; server, ban, block, forbidden and
			// service errors share showNumberLoginError, and several outcomes are left empty.
			numberChecker = new RegistrationHandler(activity, new RegistrationCallbacks() {

				@Override
				public void onServerError() {
					showNumberLoginError("onServerError");
				}

				@Override
				public void onError() {
					showNumberLoginError("onError");
				}

				@Override
				public void onCountryUnsupported() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Toast.makeText(activity, getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
						}
					}, "onConnectionError");
				}

				@Override
				public void onInvalidResponse() {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Toast.makeText(activity, "Badly deactivated account error", Toast.LENGTH_LONG).show();
						}
					}, "onConnectionError");
				}

				@Override
				public void onBanned() {
					showNumberLoginError("onBanned");
				}

				@Override
				public void onServiceError() {
					showNumberLoginError("onServiceError");
				}

				@Override
				public void onNumberConflict(RegistrationNumber registrationNumber) {
				}

				@Override
				public void onNumberNotPending() {
				}

				@Override
				public void onTestResult(Boolean isNumberTaken, RegistrationNumber registrationNumber) {
				}

				@Override
				public void onAddedToQueue() {
					// The progress dialog is closed through the posted runnable, while the intent
					// below is built and started directly in this callback.
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					}, "onSmsPending");
					// Wraps the intent three times: it adds the registration type, then the stored
					// registrationNumber, then the registration state, before
					// SingleActivityRegistration starts.
					final Intent intent = unique.packagename.registration.number.RegistrationFragment.putRegistrationState(unique.packagename.registration.number.RegistrationFragment.putRegistrationNumber(SingleActivityRegistration.withRegistrationType(new Intent(activity, SingleActivityRegistration.class)), registrationNumber));
					activity.startActivity(intent);
					activity.finish();
				}

				@Override
				public void onVoicemailEmailResult(boolean isAvailable) {
				}

				@Override
				public void onPendingConflict(RegistrationNumber registrationNumber) {
				}

				@Override
				public void onBlocked() {
					showNumberLoginError("onBlocked");
				}

				@Override
				public void onForbidden(RegistrationNumber registrationNumber) {
					showNumberLoginError("onForbidden");
				}

				@Override
				public void onWrongPassword() {
				}

				@Override
				public void onSecondStepFailed() {
				}

				@Override
				public void onPending() {
				}

				@Override
				public void onCredentialsReceived(final String userId, final String number, final RegistrationNumber registrationNumber) {
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							showExistingAccount(userId, number, "", registrationNumber);
						}
					}, "onConnectionError");
				}

				@Override
				public void onRequestRefused() {
				}

				@Override
				public void onRegistered(final String id, final String password, final RegistrationNumber registrationNumber) {
				}

				@Override
				public void onNoAccount(final RegistrationNumber number) {
					// offer to register the number that has no account yet
					countryLookup.post(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Activity activity = LoginFragment.this.activity;
							// The number is shown with a leading plus, taken from the
							// RegistrationNumber's preparedNumber.
							String preparedNumber = "+" + number.preparedNumber;
							ActionCallback callback = new ActionCallback() {
								@Override
								public void onAction(RegistrationDialog dialog, Object... params) {
									// Unlike onAddedToQueue, this intent carries the number and
									// type but no registration state.
									Intent intent = unique.packagename.registration.number.RegistrationFragment.putRegistrationNumber(SingleActivityRegistration.withRegistrationType(new Intent(LoginFragment.this.activity, SingleActivityRegistration.class)), number);
									LoginFragment.this.activity.startActivity(intent);
									LoginFragment.this.activity.finish();
								}
							};
							TransparentRegistrationDialog dialog = new TransparentRegistrationDialog(activity);
							View root = dialog.inflateContent(R.layout.registration_dialog_number_create_ask);
							TextView numberView = (TextView) root.findViewById(R.id.registration_dialog_sms_number);
							numberView.setText(preparedNumber);
							dialog.configureGo(activity.getString(R.string.button_yes), 0, callback);
							dialog.hideGoIcon();
							dialog.setBackText(activity.getString(R.string.button_no));
							dialog.hideBackIcon();
							dialog.fillParentHeight();
							dialog.setBackgroundWhite();
							dialog.show();
						}
					}, "onNoAccountError");
				}
			});
			// deviceId comes from the base fragment; the handler is initialised only after both
			// callback sets exist.
			numberChecker.init(deviceId);
			stateMachine.enabled = true;
			// Starting at 0 lets the first focus change, or a country_position extra in
			// handleIntent, move the state on through updateState.
			stateMachine.setState(0);
			handleIntent(activity.getIntent());
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement LoginModeListener, because updateState calls
			// selectMode on it; any other activity makes attaching fail with a ClassCastException.
			loginListener = (LoginModeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IOnLoginBtnListener");
		}
	}

	/**
	 * Protected, so a subclass can choose a different state for updateState to move to.
	 */
	protected int getStateTarget() {
		return 2;
	}

	protected int getStateNext() {
		return 2;
	}

	void updateState() {
		// The state is moved on once only: after leaving 0, further calls do nothing, so the
		// keyboard resize and the selectMode call each run a single time.
		if (stateMachine.state == 0) {
			resizeForKeyboard();
			stateMachine.setState(getStateTarget());
			loginListener.selectMode(getStateNext());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!VippieApplication.getSettings().isRegistered()) {

			final Intent intent = activity.getIntent();
			final Uri intentData = intent.getData();
			// Only an intent carrying data, such as an activation link, starts the background
			// request; a plain launch does nothing here.
			if (intentData != null) {
				// activate the account with the code from the activation link
				final String queryParameter = intentData.getQueryParameter("code");
				new Thread() {
					public void run() {
						String response = null;

						final List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
						pairs.add(new BasicNameValuePair("ac", queryParameter));
						final HttpPostRequest request = new HttpPostRequest();
						try {
							// The code is sent as the ac parameter; if the request throws,
							// response stays null and the failure toast is shown.
							response = request.executePost(pairs, VippieApplication.getStartupHelper().resolveUrl("/aa.ashx"));
						} catch (Exception ex) {
							Log2.warning("Error during activating account ", ex);
						}
						final String result = response;
						countryLookup.post(new Runnable() {
							public void run() {
								// Success means the response body is exactly 200; a blank, null or
								// any other body shows the server error toast.
								if (!StringUtils2.isBlank(result) && result.equals("200")) {
									Toast.makeText(activity, getString(R.string.registration_activated_with_link), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(activity, getString(R.string.regstate_server_error), Toast.LENGTH_SHORT).show();
								}
							}
						}, "handleSearchResponse");

						Log2.debug();
					}
				}.start();
			}
		}
	}

	final void updateCountryCodeAndPhoneTxt() {
		onCountryChanged(getSelectedCountryCode());
	}

	final boolean validatePassword() {
		boolean correct = true;
		// A blank password, which includes one made only of spaces if isBlank treats whitespace as
		// blank, is rejected and the field's error is set.
		if (StringUtils2.isBlank(passwordField.getText().toString())) {
			correct = false;
			passwordField.setError(getString(R.string.registration_cant_leave));
		}
		return correct;
	}

	final boolean validateUsername() {
		// The numeric branch falls through to return true when the number is valid; only an
		// invalid length returns false.
		if (isNumericUsername()) {
			if (!unique.packagename.registration.number.RegistrationFragment.isValidNumber(usernameField.getText().toString())) {
				unique.packagename.registration.number.RegistrationFragment.showWrongLengthError(usernameField);
				return false;
			}
		} else if (RegistrationFragment.checkUsername(usernameField.getText().toString()) == R.string.set_username_msg_username_correct) {
			return true;
		} else {
			usernameField.setError(getString(R.string.registration_username_incorect));
			return false;
		}
		return true;
	}

	final boolean isNumericUsername() {
		// Everything except letters, digits, dot, asterisk and underscore is dropped before the
		// digit test. For example, "+1 (555) 123" becomes "1555123" and counts as numeric, while
		// "12.3" keeps its dot and does not, and an empty result never matches.
		final String chars = "[^a-zA-Z0-9.*_]";
		final String user = getUsername().replaceAll(chars, "");
		return user.matches("\\d+");
	}

	final String getUsername() {
		return usernameField.getText().toString();
	}

	/**
	 * The label only names the posted runnable; every caller shows the same server error toast.
	 */
	private void showNumberLoginError(final String label) {
		countryLookup.post(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				Toast.makeText(activity, getText(R.string.regstate_server_error), Toast.LENGTH_LONG).show();
			}
		}, label);
	}

	public final void handleIntent(final Intent intent) {
		final String user = intent.getStringExtra("user_id");
		final String pass = intent.getStringExtra("user_password");

		// A given country_position (defaulting to 0 if it is unreadable) selects that spinner row
		// and advances the state; without it the country comes from the SIM.
		if (intent.hasExtra("country_position")) {
			selectedCountryIndex = intent.getIntExtra("country_position", 0);
			countrySpinner.setSelection(selectedCountryIndex);
			updateState();
		} else {
			selectCountryFromSim();
		}

		// Blank extras leave the fields as they are, so the whole method is safe to call with an
		// intent that has no login data.
		if (!StringUtils2.isBlank(user)) {
			usernameField.setText(user);
		}
		if (!StringUtils2.isBlank(pass)) {
			passwordField.setText(pass);
		}
	}

}
