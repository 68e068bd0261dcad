package unique.packagename.registration.number;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.northeastvoip.ocy.R;

import unique.packagename.dialer.FeedbackActivity;
import unique.packagename.registration.RegistrationDialogs$1;
import unique.packagename.ui.dialog.RegistrationDialog;

      /**
       * Server callbacks for registration. Each one posts a runnable through countryLookup with a
       * label, except onNoCodeReceived, which works directly, and onRegistrationNumber, which does
       * nothing.
       */
      final class RegistrationFragment$8 implements RegistrationCallbacks
      {
        final RegistrationFragment fragment;

		RegistrationFragment$8(RegistrationFragment fragment)
        {
			this.fragment = fragment;
        }

		@Override
		public final void onAccountAlreadyExists(String firstValue, String secondValue, RegistrationNumber number) {
			fragment.countryLookup.post(new RegistrationFragment$8$13(this, firstValue, secondValue, number), "onAccountAlreadyExists");
		}

		@Override
		public final void onBadlyDeactivatedAccount() {
			fragment.countryLookup.post(new RegistrationFragment$8$14(this), "onBadlyDeactivatedAccount");
		}

		@Override
		public final void onApiErrorSmsSentError() {
			fragment.countryLookup.post(new RegistrationFragment$8$15(this), "onApiErrorSmsSentError");
		}

		@Override
		public final void onWrongNumberSmsSentError() {
			fragment.countryLookup.post(new RegistrationFragment$8$16(this), "onWrongNumberSmsSentError");
		}

		@Override
		public final void onBlacklistedNumberSmsSentError(RegistrationNumber number) {
			fragment.countryLookup.post(new RegistrationFragment$8$17(this, number), "onBlacklistedNumberSmsSentError");
		}

		@Override
    	public final void onConnectionError() {
			fragment.countryLookup.post(new RegistrationFragment$8$18(this), "onConnectionError");
    	}

		@Override
		public final void onUnknownError() {
			fragment.countryLookup.post(new RegistrationFragment$8$19(this), "onUnknownError");
		}

		@Override
		public final void onOtherError() {
			// Shares the "onUnknownError" label with onUnknownError, so the two look alike
			// wherever labels are used.
			fragment.countryLookup.post(new RegistrationFragment$8$1(this), "onUnknownError");
		}

		@Override
		public final void onTooManySmsRequests(RegistrationNumber number) {
			fragment.countryLookup.post(new RegistrationFragment$8$2(this, number), "onTooManySmsRequests");
		}

		@Override
		public final void onWrongAuthorizationCode() {
			fragment.countryLookup.post(new RegistrationFragment$8$3(this), "onWrongAuthorizationCode");
		}

		@Override
		public final void onTooManyAuthorizationAttempts() {
			fragment.countryLookup.post(new RegistrationFragment$8$4(this), "onTooManyAuthorizationAttempts");
		}

		@Override
		public final void onSmsState(Boolean success, RegistrationNumber number) {
            fragment.countryLookup.post(new RegistrationFragment$8$5(this, success, number), "onSmsState");
		}

		@Override
		public final void onSmsPending() {
            fragment.countryLookup.post(new RegistrationFragment$8$6(this), "onSmsPending");
		}

		@Override
		public final void onAccountActivated(String firstValue, String secondValue, RegistrationNumber number) {
            fragment.countryLookup.post(new RegistrationFragment$8$7(this, firstValue, secondValue, number), "onAccountActivated");
		}

		/**
		 * Unlike the other callbacks, this one touches views directly, so it must be called on the
		 * main thread.
		 */
		@Override
    	public final void onNoCodeReceived(RegistrationNumber retryNumber) {
    		fragment.dismissProgress();
    		fragment.verificationRequested = true;
    		Activity activity = fragment.activity;
    		RegistrationFragment$2 listener = new RegistrationFragment$2(fragment, retryNumber);

			final RegistrationDialog dialog = new RegistrationDialog((Activity) activity);
            View v = dialog.inflateContent(R.layout.registration_dialog_number_register_nocode);
            EditText tvRemember = (EditText) v.findViewById(R.id.registration_dialog_nocode_email);
            // The e-mail field is prefilled from the feedback screen's e-mail input.
            tvRemember.setText(FeedbackActivity.createEmailInput(activity).getText());
            dialog.configureGo(activity.getString(R.string.button_ok), -1, new RegistrationDialogs$1(tvRemember, listener));
            dialog.show();
    	}

		@Override
		public final void onFeedbackSent(boolean success) {
			fragment.countryLookup.post(new RegistrationFragment$8$8(this, success), "onFeedbackSent");
		}

		@Override
		public final void onCallbackStarted() {
			fragment.countryLookup.post(new RegistrationFragment$8$9(this), "onCallbackStarted");
		}

		@Override
		public final void onAccountActivationError() {
			fragment.countryLookup.post(new RegistrationFragment$8$10(this), "onAccountActivationError");
		}

		@Override
		public final void onAlreadyExistNumberError() {
			fragment.countryLookup.post(new RegistrationFragment$8$11(this), "onAlreadyExistNumberError");
		}

		@Override
		public final void onAlreadyAssignedNumberError() {
			fragment.countryLookup.post(new RegistrationFragment$8$12(this), "onAlreadyAssignedNumberError");
		}

		@Override
		public final void onRegistrationNumber(RegistrationNumber number) {
		}
      }
