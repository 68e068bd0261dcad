/*
 * Receives the registration replies for the fragment that builds it in
 * RegistrationFragment.onCreateView, where it is handed to the RegistrationHandler constructor,
 * and turns each reply into UI work on that fragment. Most callbacks copy their arguments into a
 * small static Runnable, whose final fields freeze the values delivered at callback time, and pass
 * that Runnable to fragment.countryLookup.post. The tasks reach the fragment again through their
 * outer field. Nearly all of them first call fragment.dismissProgress, then show a toast, move
 * fragment.stateMachine to a numbered state, or open the callback, activated-account or
 * existing-account screens.
 */
package unique.packagename.registration.number;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
        /**
         * Set once by the constructor and never changed; every nested task reaches the fragment's
         * views, dialogs and state machine through this field.
         */
        final RegistrationFragment fragment;

		RegistrationFragment$8(RegistrationFragment fragment)
        {
			this.fragment = fragment;
        }

		@Override
		public final void onCredentialsReceived(String firstValue, String secondValue, RegistrationNumber number) {
			// The two strings and the number are stored in the task's final fields, so run() works
			// with exactly the values delivered here.
			fragment.countryLookup.post(new CredentialsReceivedTask(this, firstValue, secondValue, number), "onAccountAlreadyExists");
		}

		@Override
		public final void onInvalidResponse() {
			fragment.countryLookup.post(new InvalidResponseTask(this), "onBadlyDeactivatedAccount");
		}

		@Override
		public final void onBlocked() {
			// BlockedTask passes a string resource id straight to Toast.makeText instead of
			// resolving it through getText first.
			fragment.countryLookup.post(new BlockedTask(this), "onApiErrorSmsSentError");
		}

		@Override
		public final void onNumberNotPending() {
			fragment.countryLookup.post(new NumberNotPendingTask(this), "onWrongNumberSmsSentError");
		}

		@Override
		public final void onForbidden(RegistrationNumber number) {
			// A forbidden reply does not end the flow: ForbiddenTask offers the callback route for
			// the same number through showCallbackDialog.
			fragment.countryLookup.post(new ForbiddenTask(this, number), "onBlacklistedNumberSmsSentError");
		}

		@Override
    	public final void onCountryUnsupported() {
			fragment.countryLookup.post(new CountryUnsupportedTask(this), "onConnectionError");
    	}

		@Override
		public final void onError() {
			// onError and onServerError both post with the label "onUnknownError", and their tasks
			// do the same thing, so the label does not tell these two replies apart.
			fragment.countryLookup.post(new ErrorTask(this), "onUnknownError");
		}

		@Override
		public final void onServerError() {
			fragment.countryLookup.post(new ServerErrorTask(this), "onUnknownError");
		}

		@Override
		public final void onNumberConflict(RegistrationNumber number) {
			// The number is kept so the callback dialog can show it after the toast about too many
			// SMS requests.
			fragment.countryLookup.post(new NumberConflictTask(this, number), "onTooManySmsRequests");
		}

		@Override
		public final void onWrongPassword() {
			fragment.countryLookup.post(new WrongPasswordTask(this), "onWrongAuthorizationCode");
		}

		@Override
		public final void onBanned() {
			fragment.countryLookup.post(new BannedTask(this), "onTooManyAuthorizationAttempts");
		}

		@Override
		public final void onTestResult(Boolean success, RegistrationNumber number) {
            // success stays a boxed Boolean until TestResultTask.run unboxes it.
            fragment.countryLookup.post(new TestResultTask(this, success, number), "onSmsState");
		}

		@Override
		public final void onAddedToQueue() {
            fragment.countryLookup.post(new AddedToQueueTask(this), "onSmsPending");
		}

		@Override
		public final void onRegistered(String firstValue, String secondValue, RegistrationNumber number) {
            fragment.countryLookup.post(new RegisteredTask(this, firstValue, secondValue, number), "onAccountActivated");
		}

		@Override
    	public final void onPendingConflict(RegistrationNumber retryNumber) {
    		// Unlike the posted replies, this one builds its dialog right here, on whichever
    		// thread invokes the callback. The progress dialog is dismissed before the email
    		// dialog appears.
    		fragment.dismissProgress();
    		fragment.verificationRequested = true;
    		Activity activity = fragment.activity;
    		// retryNumber travels inside the listener. When the user confirms, NoCodeEmailAction
    		// sends the typed email along with retryNumber.preparedNumber on a
    		// VoicemailEmailThread.
    		RegistrationFragment.NoCodeEmailAction listener = new RegistrationFragment.NoCodeEmailAction(fragment, retryNumber);

			final RegistrationDialog dialog = new RegistrationDialog(activity);
            View v = dialog.inflateContent(R.layout.registration_dialog_number_register_nocode);
            EditText tvRemember = (EditText) v.findViewById(R.id.registration_dialog_nocode_email);
            // The field starts with the text of the input FeedbackActivity.createEmailInput builds
            // for this activity; the user can still edit it before pressing OK.
            tvRemember.setText(FeedbackActivity.createEmailInput(activity).getText());
            // Pressing OK goes through the TextInputAction built on tvRemember to
            // NoCodeEmailAction.onAction, which casts its first parameter to String and treats it
            // as the email.
            dialog.configureGo(activity.getString(R.string.button_ok), -1, new RegistrationDialogs.TextInputAction(tvRemember, listener));
            dialog.show();
    	}

		@Override
		public final void onVoicemailEmailResult(boolean success) {
			// The boolean is frozen in the task; it picks between a success toast and an error
			// toast.
			fragment.countryLookup.post(new VoicemailEmailResultTask(this, success), "onFeedbackSent");
		}

		@Override
		public final void onPending() {
			fragment.countryLookup.post(new PendingTask(this), "onCallbackStarted");
		}

		@Override
		public final void onSecondStepFailed() {
			fragment.countryLookup.post(new SecondStepFailedTask(this), "onAccountActivationError");
		}

		@Override
		public final void onServiceError() {
			fragment.countryLookup.post(new ServiceErrorTask(this), "onAlreadyExistNumberError");
		}

		@Override
		public final void onRequestRefused() {
			fragment.countryLookup.post(new RequestRefusedTask(this), "onAlreadyAssignedNumberError");
		}

		@Override
		public final void onNoAccount(RegistrationNumber number) {
		}

          /**
           * Closes the progress dialog and shows nothing else, exactly like ErrorTask.
           */
          static final class ServerErrorTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
            }

            ServerErrorTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * Shows the too-many-SMS-requests toast first, then offers a callback for the same
           * number. The user is steered to the callback route instead of being left at a dead end.
           */
          static final class NumberConflictTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_too_many_sms_request_from_the_same_device), Toast.LENGTH_LONG).show();
                outer.fragment.showCallbackDialog(number);
            }

            NumberConflictTask(RegistrationFragment$8 outer, RegistrationNumber number)
            {
                this.outer = outer;
                this.number = number;
            }
            
            /**
             * The number from the callback, later shown and used by the callback dialog.
             */
            final RegistrationNumber number;
          }

          static final class WrongPasswordTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_wrong_authorisation_code), Toast.LENGTH_LONG).show();
            }

            WrongPasswordTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          static final class BannedTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_too_many_authorisation_attempts), Toast.LENGTH_LONG).show();
            }

            BannedTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * On success the progress dialog closes and the state machine moves to state 2. On
           * failure the task opens the callback dialog for the number, and that branch makes no
           * dismissProgress call.
           */
          static final class TestResultTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                // If the callback delivered a null Boolean, unboxing it here throws
                // NullPointerException.
                if(success.booleanValue())
                {
                    outer.fragment.dismissProgress();
                    // State 2 is also what AddedToQueueTask and SecondStepFailedTask set, and it
                    // is the value putRegistrationState writes into launch intents.
                    outer.fragment.stateMachine.setState(2);
                } else
                {
                    outer.fragment.showCallbackDialog(number);
                }
            }

            TestResultTask(RegistrationFragment$8 outer, Boolean success, 
                    RegistrationNumber number)
            {
                this.outer = outer;
                this.success = success;
                this.number = number;
            }
            
            final Boolean success;
            final RegistrationNumber number;
          }

          /**
           * A queued request is handled like a successful test: the progress dialog closes and the
           * state machine moves to state 2.
           */
          static final class AddedToQueueTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                outer.fragment.stateMachine.setState(2);
            }

            AddedToQueueTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * Passes both strings and the number on to showActivatedAccount, with an empty string as
           * the third argument. CredentialsReceivedTask does the same with showExistingAccount.
           */
          static final class RegisteredTask implements Runnable
          {
            final RegistrationFragment$8 outer;
            final String firstValue;
            final String secondValue;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                outer.fragment.showActivatedAccount(firstValue, secondValue, "", number);
            }

            RegisteredTask(RegistrationFragment$8 outer, String firstValue, String secondValue, RegistrationNumber 
                    number)
            {
                this.outer = outer;
                this.firstValue = firstValue;
                this.secondValue = secondValue;
                this.number = number;
            }
            
            final RegistrationNumber number;
          }

          /**
           * Only shows a toast. It leaves the progress dialog and the state machine untouched.
           */
          static final class VoicemailEmailResultTask implements Runnable
          {
            final RegistrationFragment$8 outer;
            final boolean success;

            @Override
            public final void run()
            {
                android.widget.Toast toast;
                // One toast is shown either way; only its text depends on success.
                if(success)
                {
                    toast = Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_we_will_get), Toast.LENGTH_LONG);
                } else
                {
                    toast = Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_we_will_get_error), Toast.LENGTH_LONG);
                }
                toast.show();
            }

            VoicemailEmailResultTask(RegistrationFragment$8 outer, boolean flag)
            {
                this.outer = outer;
                success = flag;
            }
          }

          /**
           * Dismisses the progress dialog, shows the callback-started toast, and then moves the
           * state machine to state 7.
           */
          static final class PendingTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_callback_started), Toast.LENGTH_LONG).show();
                outer.fragment.stateMachine.setState(7);
            }

            PendingTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * A failed second step moves back to state 2 without a toast, the same state a queued
           * request reaches.
           */
          static final class SecondStepFailedTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                outer.fragment.stateMachine.setState(2);
            }

            SecondStepFailedTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * Closes the progress dialog and shows the already-existing-number message. The state
           * machine is left where it was.
           */
          static final class ServiceErrorTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_already_exist_number), Toast.LENGTH_LONG).show();
            }

            ServiceErrorTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * Closes the progress dialog and shows the already-assigned-number message without
           * changing state.
           */
          static final class RequestRefusedTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_already_assigned_number), Toast.LENGTH_LONG).show();
            }

            RequestRefusedTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * Same shape as RegisteredTask, but it routes the frozen values to showExistingAccount
           * instead of showActivatedAccount.
           */
          static final class CredentialsReceivedTask implements Runnable
          {
            final RegistrationFragment$8 outer;
            final String firstValue;
            final String secondValue;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                outer.fragment.showExistingAccount(firstValue, secondValue, "", number);
            }

            CredentialsReceivedTask(RegistrationFragment$8 outer, String firstValue, String secondValue, RegistrationNumber 
                    number)
            {
                this.outer = outer;
                this.firstValue = firstValue;
                this.secondValue = secondValue;
                this.number = number;
            }
            
            final RegistrationNumber number;
          }

          /**
           * Shows a fixed literal text rather than a string resource, after closing the progress
           * dialog.
           */
          static final class InvalidResponseTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, "Badly deactivated account error", Toast.LENGTH_LONG).show();
            }

            InvalidResponseTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * Closes the progress dialog and shows the try-again-in-an-hour resource message.
           */
          static final class BlockedTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, R.string.registration_try_in_hour, Toast.LENGTH_LONG).show();
            }

            BlockedTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * Closes the progress dialog and shows the wrong-number resource message.
           */
          static final class NumberNotPendingTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, R.string.registration_wrong_number, Toast.LENGTH_LONG).show();
            }

            NumberNotPendingTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * Closes the progress dialog first, then offers the callback dialog for the number that
           * was refused.
           */
          static final class ForbiddenTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                outer.fragment.showCallbackDialog(number);
            }

            ForbiddenTask(RegistrationFragment$8 outer, RegistrationNumber number)
            {
                this.outer = outer;
                this.number = number;
            }
            
            final RegistrationNumber number;
          }

          /**
           * Closes the progress dialog and shows the internet-connection message.
           */
          static final class CountryUnsupportedTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG).show();
            }

            CountryUnsupportedTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }

          /**
           * Only closes the progress dialog; no message is shown and no state changes.
           */
          static final class ErrorTask implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
            }

            ErrorTask(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
      }
