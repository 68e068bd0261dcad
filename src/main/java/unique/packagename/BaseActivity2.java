/*
 * Adds the shared lifecycle hooks to AppCompatActivity: a receiver registrar bound from onCreate
 * to onDestroy, and foreground reporting from onResume to onPause.
 */
package unique.packagename;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the support-fragment screens: like BaseActivity, it finishes on the FINISH broadcast and keeps the application's
 * foreground state.
 */
public class BaseActivity2 extends AppCompatActivity {

    private final ActivityReceiverRegistrar receiverRegistrar = new ActivityReceiverRegistrar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.receiverRegistrar.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy means no receiver stays registered to a destroyed
        // activity.
        this.receiverRegistrar.unregister();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The flag is set before super.onResume and cleared only after super.onPause, so it stays
        // true for the whole resumed span.
        VippieApplication.setForeground(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VippieApplication.setForeground(false);
    }
}
