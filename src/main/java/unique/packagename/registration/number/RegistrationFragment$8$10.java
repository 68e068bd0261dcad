package unique.packagename.registration.number;

          /**
           * Activation failure. It clears progress and returns to state 2, the code entry step.
           */
          final class RegistrationFragment$8$10 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                outer.fragment.stateMachine.setState(2);
            }

            RegistrationFragment$8$10(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
