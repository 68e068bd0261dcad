package unique.packagename.registration.number;

import unique.packagename.ui.dialog.ActionCallback;
import unique.packagename.ui.dialog.RegistrationDialog;

          /**
           * Confirm action of the no-code dialog. The first parameter is the e-mail text, and it
           * is sent together with the prepared number and the device id.
           */
          final class RegistrationFragment$2 implements ActionCallback
          {
            final RegistrationNumber number;
            final RegistrationFragment fragment;

            @Override
            public final void onAction(RegistrationDialog dialog, Object... params)
            {
                String s = (String)params[0];
                String numberKey = number.preparedNumber;
                VoicemailEmailThread vm = new VoicemailEmailThread(fragment.registrationClient, numberKey,
                		fragment.deviceId, s);
                // Runs on its own thread, so the dialog closes without waiting for the send.
                vm.start();
                dialog.dialog.cancel();
            }

            RegistrationFragment$2(RegistrationFragment fragment, RegistrationNumber number)
            {
                this.fragment = fragment;
                this.number = number;
            }
          }
