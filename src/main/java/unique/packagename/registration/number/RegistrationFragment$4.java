package unique.packagename.registration.number;

import android.view.KeyEvent;
import android.widget.TextView;

      /**
       * Editor action handler for the code field.
       */
      final class RegistrationFragment$4 implements TextView.OnEditorActionListener
      {
        final RegistrationFragment fragment;

        @Override
        public final boolean onEditorAction(TextView view, int i, KeyEvent event)
        {
        	boolean flag = false;
        	
            // "go" IME action
            if(i == 2)
            {
            	fragment.sendCodeButton.performClick();
            	flag = true;
            }
            
            return flag;
        }

        RegistrationFragment$4(RegistrationFragment fragment)
        {
            this.fragment = fragment;
        }
      }
