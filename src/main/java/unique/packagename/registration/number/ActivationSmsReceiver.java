/*
 * Receives the broadcast that carries an activation code taken from an SMS. It fills the
 * registration fragment's verification field with the code, stops the resend countdown and shows a
 * short confirmation toast.
 */
package unique.packagename.registration.number;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import unique.packagename.activation.SmsActivationReceiver;

final class ActivationSmsReceiver extends BroadcastReceiver {

    final RegistrationFragment fragment;

    ActivationSmsReceiver(final RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String activationCode = intent.getStringExtra(SmsActivationReceiver.EXTRA_ACTIVATION_CODE);

        // A missing or empty code is ignored, so the field and any running countdown stay as they
        // were.
        if (activationCode == null || activationCode.equals("")) {
            return;
        }

        fragment.verificationCodeField.setText(activationCode);

        // Stopping the countdown here keeps the timer from later switching the controller to state
        // 3 over the filled-in code.
        fragment.cancelCountdown();

        Toast.makeText(fragment.activity,
                fragment.getResources().getText(R.string.account_activation_sms_received), Toast.LENGTH_SHORT).show();
    }
}
