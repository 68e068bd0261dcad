/*
 * Builds the ID registration form of username, password, confirmation and email fields with a
 * submit button. Losing focus on a field runs that field's check and sets or clears an inline
 * error. A submit click runs the same checks in order, toasts the first failure, and calls
 * connector.register only when all pass. The RegistrationHandler reports progress and outcomes
 * through a RegistrationCallback whose handlers post toasts, a progress dialog or a
 * post-registration dialog via countryLookup. stateHolder is enabled in onCreateView and onResume
 * and disabled in onPause, and the host activity must implement RegistrationModeListener.
 */
package unique.packagename.registration.id;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.registration.fragment.RegistrationModeListener;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.number.RegistrationNumber;
import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;
import unique.packagename.ui.dialog.RegistrationHintDialog;
import unique.packagename.util.EmailValidator;
import unique.packagename.util.UsernameValidator;
import unique.packagename.widget.DefocusableEditText;

public class RegistrationFragment extends BaseRegistrationFragment {

	DefocusableEditText usernameField;
	DefocusableEditText passwordField;
	DefocusableEditText passwordConfirmField;
	DefocusableEditText emailField;
	LinearLayout submitButton;
	RegistrationHandler connector;
	TextView emailNoticeText, hintText;

	RegistrationModeListener listener;

	TableRow countryRow, usernameRow, passwordRow, passwordConfirmRow, emailRow;

	/**
	 * Built at field initialisation with this fragment; its state starts at 3 once onCreateView
	 * ends, and the username and password focus listeners move it to 1.
	 */
	RegistrationVisibility stateHolder = new RegistrationVisibility(this);

	private DefocusableEditText[] fields = { usernameField, passwordField, passwordConfirmField, emailField };

	@Override
	protected final int getLayoutResId() {
		return R.layout.registration_activity_id_register;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		emailNoticeText = (TextView) view.findViewById(R.id.registration_email);
		hintText = (TextView) view.findViewById(R.id.registration_hint);
		usernameField = (DefocusableEditText) view.findViewById(R.id.registration_user_login);
		passwordField = (DefocusableEditText) view.findViewById(R.id.registration_vippie_pass_value);
		passwordConfirmField = (DefocusableEditText) view.findViewById(R.id.registration_vippie_pass_value_conf);
		emailField = (DefocusableEditText) view.findViewById(R.id.registration_vippie_email_value);
		submitButton = (LinearLayout) view.findViewById(R.id.registration_vippie_next);

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				// A fresh RegistrationInput holds a snapshot of all four fields' current text, so
				// the checks below all see the same values.
				RegistrationInput o = new RegistrationInput(RegistrationFragment.this, usernameField.getText().toString(), passwordField.getText().toString(), passwordConfirmField
						.getText().toString(), emailField.getText().toString());
				// pending starts true and each check ANDs its result into it, so one failure stops
				// every later check.
				o.pending = true;

				int countryCodeValidationResId = checkUsername(o.userName);
				boolean isCountryCodeValid = countryCodeValidationResId == R.string.set_username_msg_username_correct;
				if (!isCountryCodeValid) {
					showToast(getErrorMessage(countryCodeValidationResId));
				}
				// Worked case: a bad username toasts its message and sets pending false; the && on
				// the next line then skips checkPassword, so no second toast appears.
				o.pending &= isCountryCodeValid;
				o.pending = o.pending && checkPassword(o.password, true);
				// The match check runs only after the username and password checks have passed.
				if (o.pending) {
					boolean isPasswordMatch = o.password.equals(o.email);
					if (!isPasswordMatch) {
						showToast(getString(R.string.registration_password_not_match));
					}
					o.pending &= isPasswordMatch;
				}
				// The email check is reached only when every earlier check passed, so at most one
				// toast is shown per click.
				if (o.pending) {
					boolean isEmailValid = EmailValidator.isValid(o.token);
					if (!isEmailValid) {
						showToast(getString(R.string.registration_invalid_email));
					}
					o.pending &= isEmailValid;
				}

				o.running = true;
				// The registration request is sent only when all four checks passed; otherwise the
				// click ends after the single toast.
				if (o.pending) {
					connector.register(o.userName, o.password, o.token);
				}
			}
		});

		// The activation notice resource is a format string, and the app name fills its
		// placeholder.
		emailNoticeText.setText(String.format(activity.getString(R.string.registration_activation_by_email), activity.getString(R.string.app_name)));

		emailField.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, Send and Go act like pressing submit; returning false for any other action
				// leaves the keyboard's default handling, such as moving focus, intact.
				boolean isSubmitAction = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO;
				if (isSubmitAction) {
					submitButton.performClick();
				}
				return isSubmitAction;
			}
		});

		countryRow = (TableRow) view.findViewById(R.id.registration_country_spiner_row);
		usernameRow = (TableRow) view.findViewById(R.id.registration_user_login_row);
		passwordRow = (TableRow) view.findViewById(R.id.registration_vippie_pass_value_row);
		passwordConfirmRow = (TableRow) view.findViewById(R.id.registration_vippie_pass_value_conf_row);
		emailRow = (TableRow) view.findViewById(R.id.registration_vippie_email_value_row);

		usernameField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This runs on every focus change, gained or lost, so the first touch of this
				// field while the state is 3 switches it to 1 and reports mode 2 to the host
				// activity.
				if (stateHolder.state == 3) {
					stateHolder.setState(1);
					listener.selectMode(2);
				}
				// Validation runs only on focus loss, so the error is not shown while the user is
				// still typing.
				if (!hasFocus) {
					RegistrationInput o = new RegistrationInput(RegistrationFragment.this, usernameField.getText().toString(), passwordField.getText().toString(), passwordConfirmField
							.getText().toString(), emailField.getText().toString());
					int validationResId = checkUsername(o.userName);
					boolean isValid = validationResId == R.string.set_username_msg_username_correct;
					if (!isValid) {
						// Unlike submit, a failure here sets an inline error on the field instead
						// of a toast, and a later valid value clears it.
						usernameField.setError(getErrorMessage(validationResId));
					} else {
						usernameField.setError(null);
					}
				}
			}
		});

		passwordField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same state 3 to 1 switch as the username field, so focusing either field leaves
				// state 3.
				if (stateHolder.state == 3) {
					stateHolder.setState(1);
					listener.selectMode(2);
				}
				if (!hasFocus) {
					RegistrationInput o = new RegistrationInput(RegistrationFragment.this, usernameField.getText().toString(), passwordField.getText().toString(), passwordConfirmField
							.getText().toString(), emailField.getText().toString());
					// false suppresses the toast because the inline error below already reports
					// the problem.
					boolean isValid = checkPassword(o.password, false);
					if (!isValid) {
						passwordField.setError(getString(R.string.registration_password_bad));
					} else {
						passwordField.setError(null);
					}
				}
			}
		});

		passwordConfirmField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The confirmation field does not switch state; it only re-runs the match check on
				// focus loss.
				if (!hasFocus) {
					RegistrationInput o = new RegistrationInput(RegistrationFragment.this, usernameField.getText().toString(), passwordField.getText().toString(), passwordConfirmField
							.getText().toString(), emailField.getText().toString());
					boolean isValid = o.password.equals(o.email);
					if (!isValid) {
						passwordConfirmField.setError(getString(R.string.registration_password_not_match));
					} else {
						passwordConfirmField.setError(null);
					}
				}
			}
		});

		emailField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					RegistrationInput o = new RegistrationInput(RegistrationFragment.this, usernameField.getText().toString(), passwordField.getText().toString(), passwordConfirmField
							.getText().toString(), emailField.getText().toString());
					// Uses the same EmailValidator call as submit, so a value that passes here
					// also passes the submit check.
					boolean isValid = EmailValidator.isValid(o.token);
					if (!isValid) {
						emailField.setError(getString(R.string.registration_invalid_email));
					} else {
						emailField.setError(null);
					}
				}
			}
		});

		// Every user-visible reaction is wrapped in a Runnable posted through countryLookup with a
		// tag, instead of touching views directly in the callback.
		RegistrationCallback c = new RegistrationCallback() {

			// Shared by the onRequestStarted and onRequestFinished runnables: the first stores the
			// dialog and the second cancels and clears it.
			android.app.ProgressDialog mProgressDialog;

			public void onConnected() {
			}

			public void onDisconnected() {
			}

			@Override
			public void onConnectionFailed() {
				countryLookup.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
					}
				}, "onConnectionError");
			}

			// Unknown errors, not-activated accounts and too many devices produce no feedback
			// here, so the screen stays as it is.
			@Override
			public void onUnknownError() {
			}

			@Override
			public void onLoggedIn(String countryIso, String userName, String password, RegistrationNumber number) {
				// Unlike the other outcomes, this handler calls showActivatedAccount directly
				// without posting.
				showActivatedAccount(countryIso, userName, password, number);
			}

			@Override
			public void onWrongLoginOrPassword() {
				countryLookup.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, getText(R.string.registration_wrong_user_pass), Toast.LENGTH_LONG).show();
					}
				}, "onWrongUserPass");
			}

			@Override
			public void onUsedVippieId() {
				countryLookup.post(new Runnable() {

					@Override
					public void run() {
						String format = getString(R.string.registration_used_vippie_id, getString(R.string.app_name));
						Toast.makeText(activity, format, Toast.LENGTH_LONG).show();
					}
				}, "onUsedVippieId");
			}

			@Override
			public void onUsedEmail() {
				countryLookup.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, getText(R.string.registration_used_email), Toast.LENGTH_LONG).show();
					}
				}, "onUsedEmail");
			}

			@Override
			public void onWrongEmail() {
				countryLookup.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, getText(R.string.registration_incorrect_email), Toast.LENGTH_LONG).show();
					}
				}, "onWrongEmail");
			}

			@Override
			public void onRegistered(final String userName, final String password) {
				countryLookup.post(new Runnable() {

					@Override
					public void run() {
						// The OK button starts login with the just-registered credentials, then
						// dismisses the dialog.
						ActionCallback action = new ActionCallback() {

							@Override
							public void onAction(RegistrationDialog dialog, Object... args) {
								launchLogin(userName, password);
								dialog.dialog.dismiss();
							}
						};

						RegistrationHintDialog dialog = new RegistrationHintDialog(activity);
						String message = String.format(activity.getString(R.string.registration_activation_by_email), activity.getString(R.string.app_name));
						dialog.hintText.setText(message);
						dialog.setGoText(activity.getString(R.string.button_ok));
						dialog.setGoVisible(true);
						// The back button and spacer are hidden so OK is the only button the
						// dialog shows.
						dialog.backButton.setVisibility(View.GONE);
						dialog.spacer.setVisibility(View.GONE);
						dialog.setGoAction(action);
						// Cancelling the dialog, for example with the back key, also launches
						// login, so the user proceeds whichever way it closes.
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								launchLogin(userName, password);
							}
						};
						dialog.dialog.setOnCancelListener(onCancelListener);
						dialog.show();
					}
				}, "onWaitingForActivation");
			}

			@Override
			public void onNotActivated() {
			}

			@Override
			public void onRequestFinished() {
				countryLookup.post(new Runnable() {

					@Override
					public void run() {
						// The dialog is cancelled only if it exists and is showing, and the
						// reference is then cleared so the next onRequestStarted stores a new one.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.cancel();
						}
						mProgressDialog = null;
					}
				}, "onEnd");
			}

			@Override
			public void onTooManyDevices() {
			}

			@Override
			public void onRequestStarted() {
				countryLookup.post(new Runnable() {

					@Override
					public void run() {
						// ProgressDialog.show creates and displays the dialog in one call; the
						// result is kept for onRequestFinished to cancel.
						mProgressDialog = ProgressDialog.show(activity, getText(R.string.profile_progress_title), getText(R.string.registration_loging_in));
					}
				}, "onStart");
			}
		};
		// The handler is created only after the callback, and before the view is returned, so
		// connector is set before any click can reach it.
		connector = new RegistrationHandler(activity, c);
		// enabled is set before the initial setState(3) is applied.
		stateHolder.enabled = true;
		stateHolder.setState(3);
		return view;
	}

	@Override
	public final void resizeForKeyboard() {
	}

	@Override
	public void onResume() {
		// The flag is raised before super.onResume, so it is already set while the base class
		// resumes.
		stateHolder.enabled = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause, so the holder is disabled while the fragment is paused.
		stateHolder.enabled = false;
		super.onPause();
	}

	@Override
	public final String getTitle(Context context) {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that is not a RegistrationModeListener fails here at attach time with a
			// descriptive ClassCastException, not later when a focus change calls selectMode.
			listener = (RegistrationModeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IOnRegistrationBtnListener");
		}
	}

	final void showToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Validity comes only from UsernameValidator.isUsernameLongEnough; the toast appears only when
	 * isShowErrorMsg is true, as on submit, while focus-loss callers pass false.
	 */
	final boolean checkPassword(String pass, boolean isShowErrorMsg) {
		boolean valid = UsernameValidator.isUsernameLongEnough(pass);
		if (!valid) {
			if (isShowErrorMsg) {
				showToast(getString(R.string.registration_password_bad));
			}
		}
		return valid;
	}

	/**
	 * @return string resource describing the check result;
	 *         R.string.set_username_msg_username_correct when the value is valid
	 */
	public static int checkUsername(String cc) {
		return UsernameValidator.getUsernameErrorResId(cc);
	}

	protected final void launchLogin(String username, String password) {
		// The spinner's selected position is passed with the credentials so the login screen
		// receives the country chosen here.
		startActivity(SingleActivityLogin.createIntent(getActivity(), username, password, countrySpinner.getSelectedItemPosition()));
		// The registration activity is finished right after starting login, so it is not left
		// beneath it on the back stack.
		activity.finish();
	}

	@Override
	protected final String activatedAccountMessage() {
		return getString(R.string.registration_logged_in);
	}

	@Override
	protected final void onCountryChanged(String cc) {
	}
	
	/**
	 * Validation messages may contain placeholders for the app name; it is passed twice to fill up
	 * to two, and String.format ignores any arguments a message does not use.
	 */
	protected final String getErrorMessage(int validationResId){
		String appName = getString(R.string.app_name);
		return getString(validationResId, appName, appName);
	}
}
