package unique.packagename.registration.number;

          /**
           * Unknown error. It only clears progress and shows no message.
           */
          final class RegistrationFragment$8$19 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
            }

            RegistrationFragment$8$19(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
