/*
 * Maps an integer state onto the registration fragment's views by writing directly into the
 * fragment's view fields. States 1, 2, 3, 7, 9 and 10 each show a fixed set of views, while any
 * other value is recorded but changes nothing. States 2 and 7 also start a fresh ResendCodeTimer,
 * whose finish calls back here with state 3, and states 3 and 9 cancel the countdown. Every call
 * is ignored while ready is false, which is its value at construction.
 */
package unique.packagename.registration.number;

import android.view.View;

/**
 * Sets the visibility of the registration screen's views for each registration state.
 */
public final class RegistrationStateController {

    final RegistrationFragment fragment;

    /**
     * While this is false, setState returns without storing the state, so the fragment's views
     * must exist before it is set to true.
     */
    boolean ready;
    /**
     * Last state accepted by setState. It starts at 10, but nothing is applied to the views for
     * that starting value.
     */
    int state;

    protected RegistrationStateController(RegistrationFragment fragment){
        this.fragment = fragment;
        this.ready = false;
        this.state = 10;
    }

    private void setControlsVisible(boolean visible) {
        // Hidden frames use GONE so they take up no layout space. The spinner is also disabled
        // whenever the controls are hidden.
        int seekBarVisibility = (visible == true) ? View.VISIBLE : View.GONE;
        fragment.phoneNumberFrame.setVisibility(seekBarVisibility);
        fragment.countrySpinnerFrame.setVisibility(seekBarVisibility);

        fragment.countrySpinner.setEnabled(visible);
    }

    public final void setState(int state) {
        // Calls made before ready are dropped, not queued, so the wanted state has to be set again
        // once the controller is ready.
        if (!ready) {
            return;
        }

        this.state = state;

        switch (state) {
            // Number entry: the country controls, country code and register button are shown, and
            // all verification, terms, info and sign-up views are hidden.
            case 1:
                setControlsVisible(true);
                fragment.restorePhoneNumberField();
                fragment.registerButton.setVisibility(View.VISIBLE);
                fragment.verificationCodeSection.setVisibility(View.GONE);
                fragment.sendCodeButton.setVisibility(View.GONE);
                fragment.codeSentView.setVisibility(View.GONE);
                fragment.startCallbackButton.setVisibility(View.GONE);
                fragment.countdownView.setVisibility(View.GONE);
                fragment.termsLayout.setVisibility(View.GONE);
                fragment.createInfoView.setVisibility(View.GONE);
                fragment.signUpView.setVisibility(View.GONE);
                fragment.countryCodeView.setVisibility(View.VISIBLE);
                break;
            // Code entry with no countdown running: the code section and callback button are shown
            // and sending is enabled. ResendCodeTimer moves here when it finishes.
            case 3:
                fragment.cancelCountdown();

                setControlsVisible(false);

                fragment.verificationCodeSection.setVisibility(View.VISIBLE);
                fragment.sendCodeButton.setVisibility(View.VISIBLE);
                fragment.sendCodeButton.setEnabled(true);
                fragment.signUpView.setVisibility(View.GONE);
                fragment.codeSentView.setVisibility(View.GONE);
                fragment.startCallbackButton.setVisibility(View.VISIBLE);
                fragment.countdownView.setVisibility(View.GONE);
                fragment.registerButton.setVisibility(View.GONE);
                fragment.termsLayout.setVisibility(View.GONE);
                fragment.createInfoView.setVisibility(View.GONE);
                break;
            case 2:
            // Code just sent: any earlier timer is cancelled before a new one is made, so two
            // countdowns never write to countdownView at once. The countdown and code-sent notice
            // stay visible, and the callback button stays hidden until the timer ends.
            case 7:
                // restart the resend countdown
                if (fragment.resendCodeTimer != null) {
                    fragment.resendCodeTimer.cancel();
                }
                fragment.resendCodeTimer = new ResendCodeTimer(fragment);
                fragment.resendCodeTimer.start();

                setControlsVisible(false);

                fragment.verificationCodeSection.setVisibility(View.VISIBLE);
                fragment.sendCodeButton.setVisibility(View.VISIBLE);
                fragment.sendCodeButton.setEnabled(true);
                fragment.signUpView.setVisibility(View.GONE);
                fragment.codeSentView.setVisibility(View.VISIBLE);
                fragment.startCallbackButton.setVisibility(View.GONE);
                fragment.countdownView.setVisibility(View.VISIBLE);
                fragment.registerButton.setVisibility(View.GONE);
                fragment.termsLayout.setVisibility(View.GONE);
                fragment.createInfoView.setVisibility(View.GONE);
                break;

            // Code entry with sending locked: the countdown is cancelled and the send button is
            // shown but disabled.
            case 9:
                fragment.cancelCountdown();
                setControlsVisible(false);
                fragment.verificationCodeSection.setVisibility(View.VISIBLE);
                fragment.sendCodeButton.setVisibility(View.VISIBLE);
                fragment.sendCodeButton.setEnabled(false);
                fragment.signUpView.setVisibility(View.GONE);
                fragment.codeSentView.setVisibility(View.GONE);
                fragment.startCallbackButton.setVisibility(View.GONE);
                fragment.countdownView.setVisibility(View.GONE);
                fragment.registerButton.setVisibility(View.GONE);
                fragment.termsLayout.setVisibility(View.GONE);
                fragment.createInfoView.setVisibility(View.GONE);
                break;
            // Sign-up layout: setControlsVisible shows both frames, and the spinner frame is then
            // hidden again at once, so only the number frame is left visible. The spinner itself
            // stays enabled while it is hidden.
            case 10:
                setControlsVisible(true);
                fragment.countrySpinnerFrame.setVisibility(View.GONE);
                fragment.countryCodeView.setVisibility(View.GONE);
                fragment.registerButton.setVisibility(View.GONE);
                fragment.verificationCodeSection.setVisibility(View.GONE);
                fragment.sendCodeButton.setVisibility(View.GONE);
                fragment.codeSentView.setVisibility(View.GONE);
                fragment.signUpView.setVisibility(View.VISIBLE);
                fragment.startCallbackButton.setVisibility(View.GONE);
                fragment.countdownView.setVisibility(View.GONE);
                fragment.termsLayout.setVisibility(View.GONE);
                fragment.createInfoView.setVisibility(View.GONE);
                fragment.countryCodeView.setVisibility(View.GONE);
                break;
            // An unknown state is stored in state but leaves every view as it was.
            default:
                break;
        }
    }
}
