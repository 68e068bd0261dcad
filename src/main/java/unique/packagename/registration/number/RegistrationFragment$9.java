package unique.packagename.registration.number;

import android.app.ProgressDialog;

import com.northeastvoip.ocy.R;

import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;

      /**
       * Confirm action of the SMS dialog. It starts registration with mode "-1", the SMS mode, and
       * shows progress until a callback dismisses it.
       */
      final class RegistrationFragment$9 implements ActionCallback
      {
        final RegistrationNumber number;
        final RegistrationFragment fragment;

        @Override
        public final void onAction(RegistrationDialog dialog, Object... params)
        {
            fragment.registrationClient.startRegistration(number, "-1", fragment.updatingNumber);
            fragment.progressDialog = ProgressDialog.show(fragment.activity, fragment.getText(R.string.profile_progress_title), 
            		fragment.getText(R.string.please_wait));
            dialog.dialog.cancel();
        }

        RegistrationFragment$9(RegistrationFragment fragment, RegistrationNumber number)
        {
            this.fragment = fragment;
            this.number = number;
        }
      }
