/*
 * Hosts the login screen: onCreate turns off the action bar's up and home buttons, then sets the
 * login_activity layout. Mode selections from its fragments are ignored and it supplies no action
 * bar title.
 */
package unique.packagename.registration.id;

import android.os.Bundle;

import com.northeastvoip.ocy.R;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.registration.fragment.LoginModeListener;

public class LoginActivity extends BaseActionBarActivity implements LoginModeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both calls come before setContentView and assume the base activity provides a support
		// action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);

		setContentView(R.layout.login_activity);
	}

	@Override
	public final void selectMode(int mode) {
	}

    @Override
    public final String getActionBarTitle() {
		return null;
    }
}
