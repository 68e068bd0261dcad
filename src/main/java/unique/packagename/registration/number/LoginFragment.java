/*
 * Number-based variant of the ID login screen. It uses its own layout, turns auto-login on and
 * returns 1 from getStateNext and 3 from getStateTarget.
 */
package unique.packagename.registration.number;

import com.northeastvoip.ocy.R;

public class LoginFragment extends unique.packagename.registration.id.LoginFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.registration_activity_id_login_number;
    }

    @Override
    protected final boolean isAutoLoginEnabled() {
        return true;
    }

    @Override
    protected final int getStateNext() {
        return 1;
    }

    @Override
    protected final int getStateTarget() {
        return 3;
    }

}
