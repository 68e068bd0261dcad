/*
 * One-minute countdown before a code can be resent. Each second it writes the whole seconds left
 * into countdownView, and when it finishes it switches the controller to state 3.
 */
package unique.packagename.registration.number;

import android.os.CountDownTimer;

final class ResendCodeTimer extends CountDownTimer {

    final RegistrationFragment fragment;

    public ResendCodeTimer(RegistrationFragment fragment) {
        // 1 minute timeout for the resend code
        super(1 * 60 * 1000, 1 * 1000);
        this.fragment = fragment;
    }

    @Override
    public final void onFinish() {
        fragment.stateMachine.setState(3);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59500 ms left shows as 59s.
        fragment.countdownView.setText(((int) (millisUntilFinished / 1000)) + "s");
    }
}
