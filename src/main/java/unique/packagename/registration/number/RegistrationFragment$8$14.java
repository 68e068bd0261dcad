package unique.packagename.registration.number;

import android.widget.Toast;

          /**
           * Deactivation error. The message text is fixed here rather than taken from resources.
           */
          final class RegistrationFragment$8$14 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, "Badly deactivated account error", 1).show();
            }

            RegistrationFragment$8$14(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
