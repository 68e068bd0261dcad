package unique.packagename.registration.number;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

          /**
           * Too many SMS requests from this device. It shows the toast and then offers a callback
           * for the same number.
           */
          final class RegistrationFragment$8$2 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_too_many_sms_request_from_the_same_device), 1).show();
                outer.fragment.showCallbackDialog(number);
            }

            RegistrationFragment$8$2(RegistrationFragment$8 outer, RegistrationNumber number)
            {
                this.outer = outer;
                this.number = number;
            }
            
            final RegistrationNumber number;
          }
