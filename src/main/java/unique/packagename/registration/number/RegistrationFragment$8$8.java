package unique.packagename.registration.number;

import android.widget.Toast;

import com.northeastvoip.ocy.R;

          /**
           * Result of sending feedback. It only shows a toast and leaves progress and state
           * untouched.
           */
          final class RegistrationFragment$8$8 implements Runnable
          {
            final RegistrationFragment$8 outer;
            final boolean success;

            @Override
            public final void run()
            {
                android.widget.Toast toast;
                if(success)
                {
                    toast = Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_we_will_get), 1);
                } else
                {
                    toast = Toast.makeText(outer.fragment.activity, outer.fragment.getText(R.string.registration_we_will_get_error), 1);
                }
                toast.show();
            }

            RegistrationFragment$8$8(RegistrationFragment$8 outer, boolean flag)
            {
                this.outer = outer;
                success = flag;
            }
          }
