/*
 * Base for plain, non-AppCompat activities. onCreate sets the pan input mode with the keyboard
 * hidden, a 32-bit pixel format and dithering, registers the FINISH receiver, and tints the status
 * bar on API 21 and up. onDestroy unregisters the receiver, and onPause notifies the finish
 * listeners when the activity is finishing. Every pause and resume reports foreground state to
 * VippieApplication.
 */
package unique.packagename;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

/**
 * base functionality for activities
 */
public class BaseActivity extends Activity {

    /**
     * Hands the registration decision to the overridable shouldRegisterReceiver, so a subclass
     * that returns false is neither registered nor unregistered.
     */
    private final ActivityReceiverRegistrar receiverRegistrar =
            new ActivityReceiverRegistrar() {

                @Override protected final boolean shouldRegisterReceiver() {
                    return BaseActivity.this.shouldRegisterReceiver();
                }
            };

    /**
     * listeners that should be notified when the activity is finishing
     */
    private ListenerSet listeners;

    public BaseActivity() {

        super();
        this.listeners = new ListenerSet();
    }

    /**
     * Read at both register and unregister time, so it must return the same value for both calls
     * to keep them paired.
     */
    public boolean shouldRegisterReceiver() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        this.receiverRegistrar.register(this);

        /*
         * region tint status and nav bars
         */
        if (Build.VERSION.SDK_INT >= 21) {

            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_vippie));
        }
        /*
         * endregion tint status and nav bars
         */
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Unregistered before super.onDestroy, while the activity is still valid.
        this.receiverRegistrar.unregister();
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();

        if (this.isFinishing())
            this.listeners.notifyListeners();

        // Unlike BaseActionBarActivity, this class has no switch to turn foreground tracking off.
        VippieApplication.setForeground(false);
    }

    @Override
    public void onResume() {

        VippieApplication.setForeground(true);

        super.onResume();
    }

    public final void hideKeyboard() {

        try {

            // hide keyboard
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // Throws into the catch when no view has focus, which leaves the keyboard shown.
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
        catch (Exception e) {
            Log2.warning("Problem hiding keyboard, will not hide", e);
        }
    }
}
