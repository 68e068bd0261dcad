/*
 * Launch screen that shows the splash layout and opens Main after three seconds, or sooner when
 * the screen is touched. The delayed message and the touch both go through openMain, which starts
 * Main only if this activity is not already finishing. When the intent says an existing task was
 * brought to the front, the activity closes at once without starting the application again.
 */
package unique.packagename.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.northeastvoip.ocy.R;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.features.splash.SplashEventManager;

public class SplashActivity extends Activity {
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    openMain();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A task brought to the front is already running, so initialization and a second Main are
        // skipped.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            VippieApplication.initialize();
            setContentView(SplashEventManager.getSplashLayout());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // The mask contains both flags and the value only the first, so system bar
                // backgrounds are turned on and translucent status is turned off, which
                // setStatusBarColor needs.
                window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                        (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
                window.setStatusBarColor(getResources().getColor(R.color.registration_number_disabled));
            }

            // Message 0 fires openMain after 3000 ms unless a touch removes it first.
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The pending timer is removed so the touch alone opens Main.
            handler.removeMessages(0);
            openMain();
        }
        return super.onTouchEvent(event);
    }

    final synchronized void openMain() {
        // After the first call, finish() makes isFinishing true, so any later call from the timer
        // or a touch does nothing and Main starts only once.
        if (!isFinishing()) {
            Intent i = new Intent(SplashActivity.this, Main.class);
            startActivity(i);
            finish();
        }
    }
}
