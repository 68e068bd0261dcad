package unique.packagename.registration.number;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

          /**
           * The number was rejected when sending the SMS. It clears progress and shows a long
           * toast.
           */
          final class RegistrationFragment$8$16 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, R.string.registration_wrong_number, 1).show();
            }

            RegistrationFragment$8$16(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
