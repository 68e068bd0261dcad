package unique.packagename.registration.number;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

          /**
           * Callback started. It clears progress, shows a toast and moves to state 7.
           */
          final class RegistrationFragment$8$9 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_callback_started), 1).show();
                outer.fragment.stateMachine.setState(7);
            }

            RegistrationFragment$8$9(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
