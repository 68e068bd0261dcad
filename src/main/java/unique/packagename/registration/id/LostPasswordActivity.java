/*
 * Shows the lost-password layout with a single support button that opens the support e-mail flow,
 * and replaces the default back behaviour. Back always reopens the login screen and finishes this
 * activity, so it does not stay on the stack.
 */
package unique.packagename.registration.id;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.northeastvoip.ocy.R;

import unique.packagename.BaseActivity;
import unique.packagename.registration.BaseRegistrationFragment;
import unique.packagename.registration.fragment.SingleActivityLogin;

/**
 * Lost password screen opened from the login link: the user writes to support, and back returns to
 * the login screen, which the link closed.
 */
public class LostPasswordActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_lost_password);
		findViewById(R.id.registration_lost_password_support).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseRegistrationFragment.sendSupportEmail(LostPasswordActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called; finish() alone removes this screen once the login
		// screen is started.
		startActivity(new Intent(this, SingleActivityLogin.class));
		finish();
	}
}
