/*
 * Entry screen that offers either registering a new account or logging in; each label starts its
 * target through that activity's createIntent. On Lollipop and later the window draws its own
 * status bar background, coloured transparent, before the layout is set.
 */
package unique.packagename.registration;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.fragment.SingleActivityRegistration;

/**
 * Begin activity for registration
 * 
 */
public class BeginActivity extends android.app.Activity {

	private TextView registerText;
	private TextView loginText;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = getWindow();
			// Only the bar-background flag is in the value while both flags are in the mask, so
			// this sets that flag and clears translucent status.
			window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.transparent));

		}
		setContentView(R.layout.registration_begin);
		registerText = (TextView) findViewById(R.id.register_id_text);
		registerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(SingleActivityRegistration.createIntent(BeginActivity.this));
			}
		});

		loginText = (TextView) findViewById(R.id.login_id_text);
		loginText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(SingleActivityLogin.createIntent(BeginActivity.this));
			}
		});

	}

}
