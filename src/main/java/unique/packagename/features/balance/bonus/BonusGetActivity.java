/*
 * Shows the bonus page in a WebView with a progress bar and a close button, posting to a server
 * URL built from a string resource. The chrome and view clients share this activity's fields:
 * webView holds the popup children, and progressBar shows load progress. errorOccurred blocks back
 * navigation after a load error, and cookieSyncManager is reused for popups. Closing the screen
 * asks the balance provider to refresh.
 */
package unique.packagename.features.balance.bonus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import com.jalvatra.log.Log2;
import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.balance.BalanceKeys;
import unique.packagename.features.balance.BalanceProvider;

public class BonusGetActivity extends BaseActivity {
    protected WebView webView;
    ProgressBar progressBar;
    /**
     * Set by BonusWebViewClient on a load error, and cleared in onCreate and onResume.
     */
    boolean errorOccurred;
    CookieSyncManager cookieSyncManager;
    private Context context;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorOccurred = false;

        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.webview_popup);
        context = this;
        
        // Must exist before the clients are attached, because BonusChromeClient calls startSync on
        // this instance when a popup opens.
        cookieSyncManager = CookieSyncManager.createInstance(this);
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        webView = (WebView)findViewById(R.id.web_view_screen);
        progressBar = (ProgressBar)findViewById(R.id.web_progress_bar);

        webView.setWebViewClient(new BonusWebViewClient(this));
        webView.setWebChromeClient(new BonusChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAppCacheEnabled(false);

        ImageView closeButton = (ImageView) findViewById(R.id.message_notification_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.call_status);
        title.setText(R.string.account_get_more_title);
        // Loading starts only after both clients are attached, so they see the first page's
        // progress and errors.
        webView.postUrl(unique.packagename.util.DeviceUtils.serverUrl(getString(R.string.account_bonus_get_more)), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        errorOccurred = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The refresh makes the provider fetch again and notify its listeners; when no provider is
        // returned, nothing happens.
        final BalanceProvider balance = VippieApplication.getFeatureManager().getBalanceProvider();
        if (balance != null) {
            balance.handleAction(BalanceKeys.REFRESH);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView view = null;
        // getChildAt returns null when there are no popups, and a child that is not a WebView
        // throws on the cast; both cases fall back to the main view.
        try {
            // Popup windows are added as children of the main web view; the newest one gets the key.
            view = (WebView) webView.getChildAt(webView.getChildCount() - 1);
        }
        catch (Throwable e) {
            Log2.warning("BonusGetActivity onKeyDown ", e);
        }

        if (null == view) {
            view = webView;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && view.canGoBack()) {
            // After a load error the back key does not go through history and falls to the default
            // handling instead.
            if (!errorOccurred) {
                view.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
