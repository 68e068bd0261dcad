package unique.packagename.registration.number;

          /**
           * Clears the progress dialog for other errors, with no message.
           */
          final class RegistrationFragment$8$1 implements Runnable
          {
            final RegistrationFragment$8 outer;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
            }

            RegistrationFragment$8$1(RegistrationFragment$8 outer)
            {
                this.outer = outer;
            }
          }
