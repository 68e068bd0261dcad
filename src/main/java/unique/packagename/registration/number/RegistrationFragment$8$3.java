package unique.packagename.registration.number;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

          /**
           * Wrong code. Progress is cleared and the state is unchanged, so the user can type the
           * code again.
           */
          final class RegistrationFragment$8$3 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_wrong_authorisation_code), 1).show();
            }

            RegistrationFragment$8$3(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
