package unique.packagename.registration.number;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

          /**
           * The server refused to send the SMS. It clears progress and shows the
           * try-again-in-an-hour message.
           */
          final class RegistrationFragment$8$15 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, R.string.registration_try_in_hour, 1).show();
            }

            RegistrationFragment$8$15(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
