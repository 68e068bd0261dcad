package unique.packagename.registration.number;

import android.view.View;

      /**
       * Callback button click handler. It opens the callback dialog for the number captured when
       * the button was bound.
       */
      final class RegistrationFragment$6 implements View.OnClickListener
      {
        final RegistrationNumber number;
        final RegistrationFragment fragment;
        
        RegistrationFragment$6(RegistrationFragment fragment, RegistrationNumber number)
        {
        	this.fragment = fragment;
        	this.number = number;
        }
        @Override
        public final void onClick(View view)
        {
        	fragment.showCallbackDialog(number);
        }

      }
