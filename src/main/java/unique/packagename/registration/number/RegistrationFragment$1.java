package unique.packagename.registration.number;

import android.view.View;

      /**
       * Focus listener on the phone field.
       */
      final class RegistrationFragment$1 implements View.OnFocusChangeListener
      {
        final RegistrationFragment fragment;
        
        RegistrationFragment$1(RegistrationFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public final void onFocusChange(View view, boolean flag)
        {
            // Only the first focus while in state 10 switches the screen to state 1 and tells the
            // host to select mode 1. Later focus changes do nothing.
            if(fragment.stateMachine.state == 10) {
            	fragment.resizeForKeyboard();
                fragment.stateMachine.setState(1);
                fragment.listener.selectMode(1);
            }
        }
      }
