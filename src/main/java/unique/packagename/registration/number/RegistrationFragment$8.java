package unique.packagename.registration.number;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.northeastvoip.ocy.R;

import unique.packagename.dialer.FeedbackActivity;
import unique.packagename.registration.RegistrationDialogs;
import unique.packagename.ui.dialog.RegistrationDialog;

      /**
       * Server callbacks for registration. Each one posts a runnable through countryLookup with a
       * label, except onPendingConflict, which works directly, and onNoAccount (a login-by-number
       * reply), which does nothing.
       */
      final class RegistrationFragment$8 implements RegistrationCallbacks
      {
        final RegistrationFragment fragment;

		RegistrationFragment$8(RegistrationFragment fragment)
        {
			this.fragment = fragment;
        }

		@Override
		public final void onCredentialsReceived(String firstValue, String secondValue, RegistrationNumber number) {
			fragment.countryLookup.post(new RegistrationFragment$8$13(this, firstValue, secondValue, number), "onAccountAlreadyExists");
		}

		@Override
		public final void onInvalidResponse() {
			fragment.countryLookup.post(new RegistrationFragment$8$14(this), "onBadlyDeactivatedAccount");
		}

		@Override
		public final void onBlocked() {
			fragment.countryLookup.post(new RegistrationFragment$8$15(this), "onApiErrorSmsSentError");
		}

		@Override
		public final void onNumberNotPending() {
			fragment.countryLookup.post(new RegistrationFragment$8$16(this), "onWrongNumberSmsSentError");
		}

		@Override
		public final void onForbidden(RegistrationNumber number) {
			fragment.countryLookup.post(new RegistrationFragment$8$17(this, number), "onBlacklistedNumberSmsSentError");
		}

		@Override
    	public final void onCountryUnsupported() {
			fragment.countryLookup.post(new RegistrationFragment$8$18(this), "onConnectionError");
    	}

		@Override
		public final void onError() {
			fragment.countryLookup.post(new RegistrationFragment$8$19(this), "onUnknownError");
		}

		@Override
		public final void onServerError() {
			// Shares the "onUnknownError" label with onUnknownError, so the two look alike
			// wherever labels are used.
			fragment.countryLookup.post(new RegistrationFragment$8$1(this), "onUnknownError");
		}

		@Override
		public final void onNumberConflict(RegistrationNumber number) {
			fragment.countryLookup.post(new RegistrationFragment$8$2(this, number), "onTooManySmsRequests");
		}

		@Override
		public final void onWrongPassword() {
			fragment.countryLookup.post(new RegistrationFragment$8$3(this), "onWrongAuthorizationCode");
		}

		@Override
		public final void onBanned() {
			fragment.countryLookup.post(new RegistrationFragment$8$4(this), "onTooManyAuthorizationAttempts");
		}

		@Override
		public final void onTestResult(Boolean success, RegistrationNumber number) {
            fragment.countryLookup.post(new RegistrationFragment$8$5(this, success, number), "onSmsState");
		}

		@Override
		public final void onAddedToQueue() {
            fragment.countryLookup.post(new RegistrationFragment$8$6(this), "onSmsPending");
		}

		@Override
		public final void onRegistered(String firstValue, String secondValue, RegistrationNumber number) {
            fragment.countryLookup.post(new RegistrationFragment$8$7(this, firstValue, secondValue, number), "onAccountActivated");
		}

		/**
		 * Unlike the other callbacks, this one touches views directly, so it must be called on the
		 * main thread.
		 */
		@Override
    	public final void onPendingConflict(RegistrationNumber retryNumber) {
    		fragment.dismissProgress();
    		fragment.verificationRequested = true;
    		Activity activity = fragment.activity;
    		RegistrationFragment.NoCodeEmailAction listener = new RegistrationFragment.NoCodeEmailAction(fragment, retryNumber);

			final RegistrationDialog dialog = new RegistrationDialog((Activity) activity);
            View v = dialog.inflateContent(R.layout.registration_dialog_number_register_nocode);
            EditText tvRemember = (EditText) v.findViewById(R.id.registration_dialog_nocode_email);
            // The e-mail field is prefilled from the feedback screen's e-mail input.
            tvRemember.setText(FeedbackActivity.createEmailInput(activity).getText());
            dialog.configureGo(activity.getString(R.string.button_ok), -1, new RegistrationDialogs.TextInputAction(tvRemember, listener));
            dialog.show();
    	}

		@Override
		public final void onVoicemailEmailResult(boolean success) {
			fragment.countryLookup.post(new RegistrationFragment$8$8(this, success), "onFeedbackSent");
		}

		@Override
		public final void onPending() {
			fragment.countryLookup.post(new RegistrationFragment$8$9(this), "onCallbackStarted");
		}

		@Override
		public final void onSecondStepFailed() {
			fragment.countryLookup.post(new RegistrationFragment$8$10(this), "onAccountActivationError");
		}

		@Override
		public final void onServiceError() {
			fragment.countryLookup.post(new RegistrationFragment$8$11(this), "onAlreadyExistNumberError");
		}

		@Override
		public final void onRequestRefused() {
			fragment.countryLookup.post(new RegistrationFragment$8$12(this), "onAlreadyAssignedNumberError");
		}

		@Override
		public final void onNoAccount(RegistrationNumber number) {
		}
      }
