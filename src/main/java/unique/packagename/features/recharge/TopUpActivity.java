/*
 * Shows the web top-up portal in a WebView with cookies, JavaScript and popup windows enabled and
 * a script bridge object registered as "cpjs", then POSTs the user's language to the portal's
 * top-up page. Subclasses adjust it through hooks: onCreate calls setContentLayout and initViews,
 * and onProgressChanged is an empty hook here. The back key steps back through WebView history
 * unless handleLoadError has set backBlocked, which onResume clears again.
 */
package unique.packagename.features.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import org.apache.http.util.EncodingUtils;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.util.DeviceUtils;

public class TopUpActivity extends BaseActivity {

    CookieSyncManager cookieSyncManager;
    protected WebView webView;
    private Context hostContext;
    boolean backBlocked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.backBlocked = false;
        // Window features must be requested before the content view is set, so this precedes
        // setContentLayout.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentLayout();
        hostContext = this;

        cookieSyncManager = CookieSyncManager.createInstance(this);
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        webView = (WebView) findViewById(R.id.web_view_screen);

        // Runs after the WebView is found and before its clients are attached; subclasses look up
        // extra views here.
        initViews();

        webView.setWebViewClient(new TopUpWebViewClient(this, (byte) 0));
        webView.setWebChromeClient(new TopUpChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);

        TopUpActivityRef ref = new TopUpActivityRef(this);

        // Page scripts reach TopUpActivityRef through the global name cpjs.
        webView.addJavascriptInterface(ref, "cpjs");
        webView.getSettings().setAppCacheEnabled(false);

        // The POST body is the form pair l=<language> taken from the app settings.
        String lang = "l=" + VippieApplication.getSettings().getLanguage();
        webView.postUrl(DeviceUtils.serverUrl("https://portal.example/vup/topup"), EncodingUtils.getBytes(lang, "base64"));
    }

    protected void initViews() {

    }

    protected void setContentLayout() {
        setContentView(R.layout.web_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        backBlocked = false;
    }

    /**
     * Makes the back key leave the screen instead of stepping back through history, until the next
     * onResume.
     */
    static void handleLoadError(TopUpActivity activity) {
        activity.backBlocked = true;
    }

    protected void onProgressChanged(int newProgress) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Use the last child of the WebView (an opened popup window) if there is one
        WebView wbv;
        try {
            // The last child of the WebView is used if there is one; with no children getChildAt
            // returns null, and a child that is not a WebView throws, so both fall back to the
            // main WebView.
            wbv = (WebView) webView.getChildAt(webView.getChildCount() - 1);
        } catch (Throwable e) {
            Log2.warning("TopUpActivity onKeyDown ", e);
            wbv = null;
        }

        if (wbv == null) {
            wbv = webView;
        }
        boolean result = true;

        // Back walks back through page history; any other key, or back with no history or while
        // blocked, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && wbv.canGoBack() && !backBlocked) {
            wbv.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
