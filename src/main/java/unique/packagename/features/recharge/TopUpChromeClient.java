package unique.packagename.features.recharge;

import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Handles pop-up windows that the top-up page opens by stacking child WebViews inside the
 * activity's main web view. It removes the most recent one when the page closes a window, and it
 * forwards load progress to the activity.
 */
final class TopUpChromeClient extends WebChromeClient {
	final TopUpActivity activity;

	TopUpChromeClient(TopUpActivity activity) {
		this.activity = activity;
	}

    public final boolean onCreateWindow(final WebView view,
                                        final boolean dialog,
                                        final boolean userGesture,
                                        final Message resultMsg) {

        // Cookie syncing is started and cookies accepted before the pop-up view is created.
        this.activity.cookieSyncManager.startSync();
        CookieManager.getInstance().setAcceptCookie(true);

        WebView newWebView = new WebView(this.activity);

        newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        newWebView.getSettings().setSupportMultipleWindows(true);
        newWebView.getSettings().setJavaScriptEnabled(true);

        // Reusing this client lets nested pop-ups stack the same way, and the new view gets its
        // own client that handles the exit URL.
        newWebView.setWebChromeClient(this);
        newWebView.setWebViewClient(new TopUpWebViewClient(this.activity, (byte) 0));

        this.activity.webView.addView(newWebView);

        // The transport hands the new view back to the requesting WebView; sending the message
        // completes the window creation, and returning true reports it was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public final void onCloseWindow(final WebView window) {
        // The most recently added child window is removed, including the one at index 0.
        int count = this.activity.webView.getChildCount() - 1;
        if (count >= 0) {
            this.activity.webView.removeViewAt(count);
        }
    }

	/**
	 * Load progress is passed straight to the activity.
	 */
	public final void onProgressChanged(final WebView view, final int newProgress) {
		this.activity.onProgressChanged(newProgress);
	}
}
