package unique.packagename.registration.number;

import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;

      /**
       * Confirm action of the callback dialog. It starts registration with mode "-2", the callback
       * mode, and then closes the dialog.
       */
      final class RegistrationFragment$10 implements ActionCallback
      {
        final RegistrationNumber number;
        final RegistrationFragment fragment;

        @Override
        public final void onAction(RegistrationDialog dialog, Object... params)
        {
            fragment.registrationClient.startRegistration(number, "-2", fragment.updatingNumber);
            dialog.dialog.cancel();
        }

        RegistrationFragment$10(RegistrationFragment fragment, RegistrationNumber number)
        {
            this.fragment = fragment;
            this.number = number;
        }
      }
