/*
 * Base for AppCompat activities with an up-navigation action bar. onCreate turns off the permanent
 * menu key flag through reflection, sets the window input mode and pixel format, registers the
 * FINISH receiver, then builds the action bar and tints the status bar; onDestroy undoes the
 * registration. onPause and onResume report foreground state to VippieApplication unless
 * shouldTrackForeground is overridden to return false. onPause notifies the finish listeners only
 * when the activity is really finishing. Subclasses supply the title through getActionBarTitle.
 */
package unique.packagename;

import android.annotation.TargetApi;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.lang.reflect.Field;

/**
 * activity with custom action bar
 */
public abstract class BaseActionBarActivity extends AppCompatActivity {

    /**
     * Always registers, whatever a subclass decides; the registrar finishes this activity when the
     * FINISH broadcast arrives.
     */
    private final ActivityReceiverRegistrar receiverRegistrar =
            new ActivityReceiverRegistrar() {

                @Override protected final boolean shouldRegisterReceiver() {

                    return true;
                }
            };

    /**
     * listeners that should be notified when the activity is finishing
     */
    private ListenerSet listeners;

    public BaseActionBarActivity() {

        super();
        this.listeners = new ListenerSet();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        // The home (up) button just finishes this activity rather than navigating to a parent;
        // other items go to the framework.
        switch (item.getItemId()) {

            case android.R.id.home:

                finish();
                result = true;
                break;

            default:

                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            ViewConfiguration config = ViewConfiguration.get(this);
            // Clearing the private sHasPermanentMenuKey flag makes the framework treat the device
            // as having no hardware menu key, so the overflow menu shows in the action bar. If the
            // field cannot be found or set, the exception is logged and startup continues.
            Field hasPermanentMenuKey = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");

            if (hasPermanentMenuKey != null) {
                hasPermanentMenuKey.setAccessible(true);
                hasPermanentMenuKey.setBoolean(config, false);
            }
        }
        catch (Exception e) { Log2.error(); }

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        // Registered after the window setup and unregistered in onDestroy before super.onDestroy.
        this.receiverRegistrar.register(this);

        setupActionBar();
        tintStatusBar();
    }

    @TargetApi (value = 21)
    public void tintStatusBar() {

        // The status bar color calls exist only from API 21; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {

            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_vippie));
        }
    }

    /**
     * sets up the action bar (up button and title)
     */
    public void setupActionBar() {

        if (this.getSupportActionBar() != null) {

            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true); // actual up button in ActionBar
            this.getSupportActionBar().setHomeButtonEnabled(true); // clickable home button

            // A null title from getActionBarTitle leaves the current title untouched, because
            // setTitle2 ignores null.
            setTitle2(getActionBarTitle());
        }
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

        this.receiverRegistrar.unregister();
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();

        // isFinishing tells a real finish apart from a pause caused by another activity coming on
        // top.
        if (this.isFinishing())
            this.listeners.notifyListeners();

        if (shouldTrackForeground())
            VippieApplication.setForeground(false);
    }

    @Override
    public void onResume() {

        // Foreground is set before super.onResume, while onPause clears it after super.onPause.
        if (shouldTrackForeground())
            VippieApplication.setForeground(true);

        super.onResume();
    }

    public boolean shouldTrackForeground() {

        return true;
    }

    public final void hideKeyboard() {

        try {

            // hide keyboard
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // If no view has focus the call throws, and the catch logs it and leaves the keyboard
            // shown.
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
        catch (Exception e) {
            Log2.warning("Problem hiding keyboard, will not hide", e);
        }
    }

    public static ActionBar getActionBarOf(FragmentActivity activity) {

        // The cast throws ClassCastException when the activity is not a BaseActionBarActivity.
        return ((BaseActionBarActivity)activity).getSupportActionBar();
    }

    @Override public void setSupportActionBar(Toolbar toolbar) {

        super.setSupportActionBar(toolbar);

        // Runs the up-button and title setup again, because the new toolbar replaces the action
        // bar that onCreate configured.
        setupActionBar();
    }

    public final void setTitle2(final String title) {

        final ActionBar actionBar = getSupportActionBar();

        if (title != null && actionBar != null)
            actionBar.setTitle(title);
    }

    public abstract String getActionBarTitle();
}
