/*
 * Handles popups, window closing and load progress for the bonus page of BonusGetActivity. Each
 * popup is a new WebView stacked as a child of the activity's main view. Closing removes the
 * newest child, so windows close in reverse order of opening.
 */
package unique.packagename.features.balance.bonus;

import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BonusChromeClient extends WebChromeClient {

    final BonusGetActivity activity;

    BonusChromeClient(BonusGetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Relies on cookieSyncManager having been set in the activity's onCreate before any page
        // can open a window.
        activity.cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        WebView newWebView = new WebView(activity);
        newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        newWebView.getSettings().setSupportMultipleWindows(true);
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.setWebChromeClient(this);
        newWebView.setWebViewClient(new BonusWebViewClient(activity));
        activity.webView.addView(newWebView);

        // The WebView API hands over the new window through the transport in resultMsg; sending
        // the message and returning true tell it the window exists.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        activity.webView.removeViewAt(activity.webView.getChildCount() - 1);
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // Example: progress 40 shows a hidden bar and sets it to 40; progress 100 fills the bar
        // and hides it again.
        if (progress < 100 && activity.progressBar.getVisibility() == View.GONE) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }

        activity.progressBar.setProgress(progress);
        if (progress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}
