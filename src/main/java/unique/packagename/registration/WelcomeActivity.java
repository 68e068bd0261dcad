/*
 * Agreement screen: tapping agree opens BeginActivity, and the terms and privacy labels open
 * SimpleWebView with the same extras used in BaseRegistrationFragment. On Lollipop and later the
 * window draws its own status bar background, with translucency cleared and the colour
 * transparent.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.dialer.SimpleWebView;

public class WelcomeActivity extends Activity {

	private TextView agreeText;
	private TextView termsText;
	private TextView privacyText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_welcome);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Adding one flag and clearing the other has the same effect as the single masked
			// setFlags call in BeginActivity.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
		}

		agreeText = (TextView) findViewById(R.id.welcome_agree);
		agreeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, BeginActivity.class);
				// This activity is not finished, so pressing back from BeginActivity returns here.
				startActivity(intent);
			}
		});

		termsText = (TextView) findViewById(R.id.registration_terms);
		privacyText = (TextView) findViewById(R.id.registration_privacy);

		termsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = getString(R.string.dialer_eula);
				Intent intent = new Intent(WelcomeActivity.this, SimpleWebView.class);
				SimpleWebView.putRegisteredScopeOff(intent);
				// Only the string resource passed to putUri differs between the terms and privacy
				// links.
				SimpleWebView.putUri(intent, title);
				SimpleWebView.putZooming(intent);
				startActivity(intent);
			}
		});
		privacyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = getString(R.string.dialer_privacy);
				Intent intent = new Intent(WelcomeActivity.this, SimpleWebView.class);
				SimpleWebView.putRegisteredScopeOff(intent);
				SimpleWebView.putUri(intent, title);
				SimpleWebView.putZooming(intent);
				startActivity(intent);
			}
		});
	}
}
