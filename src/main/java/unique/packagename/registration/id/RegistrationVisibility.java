package unique.packagename.registration.id;

import android.view.View;

/**
 * Class managing visibility state of registration layers on registration screen. 
 */
final class RegistrationVisibility {

  /**
   * State 3 shows only the login rows and state 1 the full registration form; other values change
   * nothing.
   */
  int state;
  boolean enabled;
  final RegistrationFragment fragment;

  RegistrationVisibility(RegistrationFragment p) {
    this.fragment = p;
    // Starts disabled, so setState does nothing and does not store the state until enabled is
    // set.
    this.enabled = false;
    this.state = 3;
  }

  /**
   * Applies state for buttons and labels on views.
   * @param state 1 shows the registration rows, 3 only the login rows
   */
  public final void setState(int state) {
    if (enabled) {
      // The state is stored before the switch, so an unknown value is kept even though no view
      // changes.
      this.state = state;

      switch (this.state) {
        case 1:
          RegistrationFragment p = fragment; 
          p.countryRow.setVisibility(View.VISIBLE);
          p.usernameRow.setVisibility(View.VISIBLE);
          p.passwordRow.setVisibility(View.VISIBLE);
          p.passwordConfirmRow.setVisibility(View.VISIBLE);
          p.emailRow.setVisibility(View.VISIBLE);
          p.submitButton.setVisibility(View.VISIBLE);
          p.hintText.setVisibility(View.GONE);
          p.emailNoticeText.setVisibility(View.GONE);
          break;
        case 3:
          RegistrationFragment q = fragment;
          q.countryRow.setVisibility(View.GONE);
          q.usernameRow.setVisibility(View.VISIBLE);
          q.passwordRow.setVisibility(View.VISIBLE);
          q.passwordConfirmRow.setVisibility(View.GONE);
          q.emailRow.setVisibility(View.GONE);
          q.submitButton.setVisibility(View.GONE);
          q.hintText.setVisibility(View.GONE);
          q.emailNoticeText.setVisibility(View.GONE);
          break;
        default:
          break;
      }

    }
  }
}
