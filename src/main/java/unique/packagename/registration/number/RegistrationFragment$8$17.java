package unique.packagename.registration.number;

          /**
           * The number is blacklisted for SMS. It clears progress and offers a callback instead.
           */
          final class RegistrationFragment$8$17 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                outer.fragment.showCallbackDialog(number);
            }

            RegistrationFragment$8$17(RegistrationFragment$8 outer, RegistrationNumber number)
            {
                this.outer = outer;
                this.number = number;
            }
            
            final RegistrationNumber number;
          }
