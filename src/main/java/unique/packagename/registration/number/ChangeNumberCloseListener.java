/*
 * Click handler for the change-number dialog's close icon, which removes the owning fragment
 * through sendPrefilledNumber.
 */
package unique.packagename.registration.number;

import android.view.View;

final class ChangeNumberCloseListener implements View.OnClickListener {

    final ChangeNumberFragment fragment;

    ChangeNumberCloseListener(final ChangeNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.sendPrefilledNumber();
    }
}
