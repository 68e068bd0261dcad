package unique.packagename.registration.number;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

          /**
           * Too many code attempts. It clears progress and shows a long toast.
           */
          final class RegistrationFragment$8$4 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_too_many_authorisation_attempts), 1).show();
            }

            RegistrationFragment$8$4(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
