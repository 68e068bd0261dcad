package unique.packagename.registration.number;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.registration.Country;
import unique.packagename.sip.PhoneNumberHelper;
import unique.packagename.ui.dialog.TransparentRegistrationDialog;

      /**
       * Register button click handler.
       */
      final class RegistrationFragment$5 implements View.OnClickListener
      {
        final RegistrationFragment fragment;

        @Override
        public final void onClick(View view)
        {
					fragment.hideKeyboard();

					String enteredNumber = fragment.getPhoneNumberText();
					// When the typed number reveals a country, that country is selected and its
					// prefix is stripped from the field before the full number is built.
					final Country detectedCountry = fragment.findCountryForNumber(enteredNumber);
					if (detectedCountry != null) {
						fragment.selectCountry(detectedCountry.getIsoCode(), true);
						String strippedNumber = PhoneNumberHelper.stripPrefixes(fragment.getPhoneNumberText(), String.valueOf(detectedCountry.countryCode));
						fragment.phoneNumberField.setText(strippedNumber);
					}

					// Focus is cleared before the number is read, so a pending focus change is
					// handled first.
					fragment.phoneNumberField.clearFocus();

        	// Built from the field after stripping, so rawNumber is the normalized digits without
        	// the stripped country code.
        	final RegistrationNumber number = new RegistrationNumber(
          				fragment.getSelectedCountryIso(),
          				fragment.getSelectedCountryCode(),
          				fragment.getFullNumber());
					// Only 5 to 15 characters pass. Anything else shows a length error and opens
					// no dialog.
					if (RegistrationFragment.isValidNumber(number.rawNumber)) {
						String phoneNumberString = RegistrationFragment.formatNumber(number);
						Activity activity = fragment.activity;
						RegistrationFragment$9 listener = new RegistrationFragment$9(fragment, number);

						TransparentRegistrationDialog dialog = new TransparentRegistrationDialog(activity);
						((TextView) dialog.inflateContent(R.layout.registration_dialog_sms_ask).findViewById(R.id.registration_dialog_sms_number))
								.setText(phoneNumberString);
						dialog.configureGo(activity.getString(R.string.button_yes), 0, listener);
						dialog.hideGoIcon();
						dialog.setBackText(activity.getString(R.string.button_no));
						dialog.hideBackIcon();
						dialog.fillParentHeight();
						dialog.mainBackground.setBackgroundResource(R.drawable.bg_gradient);
						dialog.show();
						// Re-bound on each valid confirmation so the callback button always uses
						// the latest number.
						fragment.startCallbackButton.setOnClickListener(new RegistrationFragment$6(fragment, number));
					} else {
						RegistrationFragment.showWrongLengthError(fragment.phoneNumberField);
					}
        }

        RegistrationFragment$5(RegistrationFragment fragment)
        {
            this.fragment = fragment;
        }
      }
