/*
 * Shows the destination, rate and duration that the rate checker returns for a prefix. onCreate
 * gets the checker from the feature manager, wires the buttons and registers rateListener. The
 * listener's callback is posted to the handler, which fills the three text views on the thread
 * that owns them. When the launching intent carries a prefix, the input and check button are
 * hidden and the lookup starts at once; otherwise the user types a prefix and presses check.
 * onDestroy unregisters the listener and drops the checker so it stops calling back into this
 * activity.
 */
package unique.packagename.dialer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.rates2.RateChecker;
import unique.packagename.features.rates2.RateInfo;
import unique.packagename.features.rates2.RateListener;
import unique.packagename.settings.SettingsProvider;
import unique.packagename.widget.Button;

/**
 * Actual implementation of the CheckRate control.
 * 
 * CheckRate control checks the rate for a given prefix.
 * 
 */

public class CheckrateActivity extends BaseActivity {

    EditText prefixInput;
    TextView destinationView;
    TextView rateView;
    TextView durationView;
    String prefix;
    private TextView titleView;
    private Button checkButton;
    private Button cancelButton;
    private RateChecker rateManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rateManager = VippieApplication.getFeatureManager().getRateChecker();
        // Without a checker no lookup is possible, so the activity closes before inflating any
        // layout; the null test in onDestroy covers this path.
        if (rateManager == null) {
            finish();
        } else {
            setContentView(R.layout.checkrate);

            // A non-null extra switches the screen to automatic mode further down; a missing extra
            // leaves prefix null until the user presses check.
            prefix = getIntent().getStringExtra("EXTRA_PREFIX"); //$NON-NLS-1$

            // setup title
            titleView = (TextView) findViewById(R.id.checkrate_title);
            titleView.setText(R.string.checkrate_title);

            // intialize gui controls
            prefixInput = (EditText) findViewById(R.id.checkrate_prefix);
            destinationView = (TextView) findViewById(R.id.checkrate_info_destination_value);
            rateView = (TextView) findViewById(R.id.checkrate_info_rate_value);
            durationView = (TextView) findViewById(R.id.checkrate_info_duration_value);

            checkButton = (Button) findViewById(R.id.checkrate_btn_checkrate);
            cancelButton = (Button) findViewById(R.id.checkrate_btn_cancel);
            checkButton.setOnClickListener(new View.OnClickListener() {

                public final void onClick(final View v) {
                    // The typed text replaces any earlier prefix before each lookup.
                    prefix = prefixInput.getText().toString();
                    checkRate();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                public final void onClick(final View v) {
                    finish();
                }
            });

            // Registered before the automatic check below, so the answer to that first lookup has
            // a listener to reach.
            rateManager.addListener(rateListener);

            // In automatic mode the prefix came from the intent, so there is nothing to type and
            // no button to press.
            if (prefix != null) {
                prefixInput.setVisibility(View.GONE);
                checkButton.setVisibility(View.GONE);
                checkRate();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rateManager != null) {
            rateManager.removeListener(rateListener);
            rateManager = null;
        }
    }

    /**
     * Does nothing for a null or empty prefix. Otherwise it clears the previous answer so stale
     * values are not shown while waiting, then asks the checker; the answer arrives later through
     * rateListener. Any exception is only logged.
     */
    protected final void checkRate() {
        if (prefix != null && prefix.length() != 0) {
            destinationView.setText(null);
            rateView.setText(null);
            durationView.setText(null);

            try {
                SettingsProvider settings = VippieApplication.getSettings();
                settings.getSipServer();
                settings.getPassword();
                rateManager.checkRate(this, prefix);
            } catch (Exception e) {
                Log2.info(e);
            }
        }
    }

    /**
     * Created during field initialisation, so it runs on the activity's thread. Message code 1
     * carries a RateInfo in obj; other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RateInfo data = (RateInfo) msg.obj;

                    destinationView.setText(data.mDestination);
                    rateView.setText(data.mRate);
                    durationView.setText(data.mDuration);

                    break;
            }
        }
    };

    // listen to updates
    private RateListener rateListener = new RateListener() {
        @Override
        public void onRateInfo(RateInfo data) {
            // Views are not touched here; the data is wrapped in a code 1 message and applied by
            // the handler on the thread that owns the views.
            handler.sendMessage(handler.obtainMessage(1, data));
        }
    };
}
