package unique.packagename.registration.number;

import android.view.KeyEvent;
import android.widget.TextView;

      /**
       * Editor action handler for the phone field.
       */
      final class RegistrationFragment$3 implements TextView.OnEditorActionListener
      {
        final RegistrationFragment fragment;

        @Override
        public final boolean onEditorAction(TextView view, int i, KeyEvent event)
        {
            boolean flag = false;
            // "next" IME action
            if(i == 5)
            {
            	fragment.registerButton.performClick();
                flag = true;
            }
            
            return flag;
        }

        RegistrationFragment$3(RegistrationFragment fragment)
        {
            this.fragment = fragment;
        }
      }
