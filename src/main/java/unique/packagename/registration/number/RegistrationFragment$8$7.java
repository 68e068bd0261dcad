package unique.packagename.registration.number;

          /**
           * Activation succeeded. The two values and the number are passed to showActivatedAccount
           * after progress is cleared, with an empty third argument.
           */
          final class RegistrationFragment$8$7 implements Runnable
          {
            final RegistrationFragment$8 outer;
            final String firstValue;
            final String secondValue;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                outer.fragment.showActivatedAccount(firstValue, secondValue, "", number);
            }

            RegistrationFragment$8$7(RegistrationFragment$8 outer, String firstValue, String secondValue, RegistrationNumber 
                    number)
            {
                this.outer = outer;
                this.firstValue = firstValue;
                this.secondValue = secondValue;
                this.number = number;
            }
            
            final RegistrationNumber number;
          }
