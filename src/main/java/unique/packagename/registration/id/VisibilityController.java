/*
 * Switches a LoginFragment's widgets between layouts by state number: setState records the new
 * state and sets each view's visibility for states 0, 2 and 3. Every call is ignored while enabled
 * is false, which it is from construction until the owner sets it. In state 3 the country code
 * view is shown and refreshed through updateCountryCodeAndPhoneTxt.
 */
package unique.packagename.registration.id;

import android.view.View;

public final class VisibilityController {
	final LoginFragment loginFragment;
	boolean enabled;
	int state;
	private boolean initialized;

	protected VisibilityController(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
		this.enabled = false;
		this.state = 0;
		this.initialized = false;
	}

	/**
	 * When disabled, even the state field is left unchanged, so a later read of state still shows
	 * the last accepted value.
	 */
	public final void setState(int newState) {
		if (!enabled)
			return;
		state = newState;

		// Any value other than 0, 2 or 3 is stored but changes no view; termsLayout is hidden in
		// every handled state.
		switch (newState) {
		case 0:
			loginFragment.countryCodeView.setVisibility(View.GONE);
			loginFragment.countrySpinnerFrame.setVisibility(View.GONE);
			// In state 0 the password row is the only view that can stay visible, and only while
			// auto-login is off.
			loginFragment.passwordRow.setVisibility(loginFragment.isAutoLoginEnabled() ? View.GONE : View.VISIBLE);
			loginFragment.termsLayout.setVisibility(View.GONE);
			loginFragment.lostPasswordLink.setVisibility(View.GONE);
			loginFragment.loginButton.setVisibility(View.GONE);
			break;
		case 2:
			loginFragment.countryCodeView.setVisibility(View.GONE);
			loginFragment.countrySpinnerFrame.setVisibility(View.VISIBLE);
			loginFragment.passwordRow.setVisibility(View.VISIBLE);
			loginFragment.termsLayout.setVisibility(View.GONE);
			loginFragment.lostPasswordLink.setVisibility(View.VISIBLE);
			loginFragment.loginButton.setVisibility(View.VISIBLE);
			break;
		case 3:
			loginFragment.countryCodeView.setVisibility(View.VISIBLE);
			loginFragment.updateCountryCodeAndPhoneTxt();
			loginFragment.countrySpinnerFrame.setVisibility(View.VISIBLE);
			loginFragment.passwordRow.setVisibility(View.GONE);
			loginFragment.termsLayout.setVisibility(View.GONE);
			loginFragment.lostPasswordLink.setVisibility(View.VISIBLE);
			loginFragment.loginButton.setVisibility(View.VISIBLE);
			break;
		}
	}
}
