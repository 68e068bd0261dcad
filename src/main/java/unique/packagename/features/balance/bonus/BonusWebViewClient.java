/*
 * Closes BonusGetActivity when the page reaches a URL containing "#exit" and records load errors
 * on the activity. After every other finished load, it injects a script call into the page.
 */
package unique.packagename.features.balance.bonus;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatra.log.Log2;

final class BonusWebViewClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true stops the WebView from loading the exit URL; false lets any other URL
        // load in place.
        if (url.contains("#exit")) {
            activity.finish();
            return true;
        }

        return false;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.errorOccurred = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Log2.debug();

        // Checked again here because loads started by postUrl or loadUrl do not pass through
        // shouldOverrideUrlLoading.
        if (url.contains("#exit")) {
            activity.finish();
            return;
        }
        else {
            // Hands the loaded page's HTML to the page's cpjs handler.
            view.loadUrl("javascript:window.cpjs.onPageLoaded('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }
    }

    final BonusGetActivity activity;
    
    BonusWebViewClient(BonusGetActivity activity) {
        super();
        this.activity = activity;
    }
}
