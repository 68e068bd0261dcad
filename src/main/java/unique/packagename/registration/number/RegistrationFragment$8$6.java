package unique.packagename.registration.number;

          /**
           * SMS pending. It clears progress and moves to state 2, the code entry step.
           */
          final class RegistrationFragment$8$6 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                outer.fragment.stateMachine.setState(2);
            }

            RegistrationFragment$8$6(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
