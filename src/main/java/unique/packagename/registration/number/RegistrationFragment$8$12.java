package unique.packagename.registration.number;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

          /**
           * The number is already assigned. It clears progress and shows a long toast.
           */
          final class RegistrationFragment$8$12 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_already_assigned_number), 1).show();
            }

            RegistrationFragment$8$12(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
