package unique.packagename.registration.number;

          /**
           * An account already exists. The two values and the number are passed to
           * showExistingAccount after progress is cleared, with an empty third argument.
           */
          final class RegistrationFragment$8$13 implements Runnable
          {
            final RegistrationFragment$8 outer;
            final String firstValue;
            final String secondValue;

            @Override
            public final void run()
            {
                outer.fragment.dismissProgress();
                outer.fragment.showExistingAccount(firstValue, secondValue, "", number);
            }

            RegistrationFragment$8$13(RegistrationFragment$8 outer, String firstValue, String secondValue, RegistrationNumber 
                    number)
            {
                this.outer = outer;
                this.firstValue = firstValue;
                this.secondValue = secondValue;
                this.number = number;
            }
            
            final RegistrationNumber number;
          }
