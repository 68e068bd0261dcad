package unique.packagename.registration.number;

          /**
           * SMS result. Success moves to state 2.
           */
          final class RegistrationFragment$8$5 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                if(success.booleanValue())
                {
                    outer.fragment.dismissProgress();
                    outer.fragment.stateMachine.setState(2);
                } else
                {
                    // On failure the progress dialog is not dismissed here before the callback
                    // dialog opens.
                    outer.fragment.showCallbackDialog(number);
                }
            }

            RegistrationFragment$8$5(RegistrationFragment$8 outer, Boolean success, 
                    RegistrationNumber number)
            {
                this.outer = outer;
                this.success = success;
                this.number = number;
            }
            
            final Boolean success;
            final RegistrationNumber number;
          }
