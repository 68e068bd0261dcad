package unique.packagename.registration.number;

import android.app.ProgressDialog;
import android.view.View;

import com.northeastvoip.ocy.R;

import unique.packagename.registration.InputValidator;

      /**
       * Send-code button click handler.
       */
      final class RegistrationFragment$7 implements View.OnClickListener
      {
        final RegistrationFragment fragment;
        
        RegistrationFragment$7(RegistrationFragment fragment)
        {
            this.fragment = fragment;
        }
        @Override
        public final void onClick(View view)
        {
            String code = fragment.verificationCodeField.getText().toString();
            // Only a four-digit code is submitted. Anything else just marks the field with an
            // error.
            if(InputValidator.isFourDigitNumber(code))
            {
            	// The state is set to 9 before the request, so the screen reflects the pending
            	// check while the thread runs.
            	fragment.stateMachine.setState(9);
                final RegistrationNumber number = new RegistrationNumber(fragment.getSelectedCountryIso(), 
                		fragment.getSelectedCountryCode(), fragment.getFullNumber());
                fragment.progressDialog = ProgressDialog.show(fragment.activity, fragment.getText(R.string.profile_progress_title),
                		fragment.getText(R.string.please_wait));
                // Verification runs off the main thread. Its result comes back through the
                // registration callbacks, which dismiss the progress dialog.
                SecondStepThread secondstepthread = new SecondStepThread(fragment.registrationClient, number, code,
                        fragment.updatingNumber);
                secondstepthread.start();
            } else
            {
                fragment.verificationCodeField.setError(fragment.getText(R.string.registration_invalid_verification_code));
            }
         }
      }
