/*
 * Base activity that sets the soft input mode and pixel format, ties a receiver registrar to its
 * lifetime, and sends an analytics screen view named after the concrete class on each resume. It
 * also reports foreground state to VippieApplication, setting it on resume and clearing it on
 * pause.
 */
package unique.packagename;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvatra.log.Log2;

public class BaseScreenActivity extends FragmentActivity {
	private final ActivityReceiverRegistrar activityBinder = new ActivityReceiverRegistrar();
	private ListenerSet activityReleaser = new ListenerSet();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		// Paired with unregister in onDestroy, so registration lasts for the whole lifetime of the
		// activity.
		this.activityBinder.register(this);

	}

	@Override
	public void onResume() {
		VippieApplication.setForeground(true);
		super.onResume();
		try {
			final Tracker tracker = VippieApplication.getAnalyticsTracker();
			tracker.setScreenName(this.getClass().getName());
			// Throwable is caught, so an analytics failure is logged and never interrupts
			// onResume.
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (final Throwable e) {
			Log2.warning("VippieFragmentActivity", e);
		}
	}

	@Override
	public void onDestroy() {
		this.activityBinder.unregister();
		super.onDestroy();

	}


	@Override
	public void onPause() {
		super.onPause();
		if (isFinishing()) {
			// Listeners fire only when the activity is actually finishing, not on an ordinary
			// pause such as moving to the background.
			this.activityReleaser.notifyListeners();
		}

		VippieApplication.setForeground(false);


	}
}
