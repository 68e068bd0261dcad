/*
 * Shows the top-up page in a popup layout with a close button, a title and a progress bar, and
 * asks the balance provider for a refresh when destroyed so listeners such as the account screen
 * get the new balance after a web payment. It fills the TopUpActivity hooks: setContentLayout
 * picks the popup layout, and initViews finds the progress bar before the parent attaches the
 * WebView clients.
 */
package unique.packagename.features.recharge;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.features.balance.BalanceKeys;
import unique.packagename.features.balance.BalanceProvider;

public class TopUpPopUp extends TopUpActivity {

    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the popup opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView closeBtn = (ImageView) findViewById(R.id.message_notification_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.call_status);
        title.setText(R.string.recharge_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider may be absent, in which case no refresh is requested.
        BalanceProvider balanceProvider = VippieApplication.getFeatureManager().getBalanceProvider();
        if (balanceProvider != null) {
            balanceProvider.handleAction(BalanceKeys.REFRESH);
        }
    }

    @Override
    protected final void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        super.initViews();
    }

    @Override
    protected final void onProgressChanged(int newProgress) {
        // The bar appears when a load reports under 100 and hides at 100; for example 40 shows it
        // at 40, and 100 sets it full and hides it.
        if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
        progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_popup);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log2.debug();

        // Unlike the parent, only the main WebView's history is checked and backBlocked is
        // ignored.
        boolean result = true;
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            Log2.error();
            webView.goBack();
            return true;
        } else {
            // Return the key event to the super class
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


}
