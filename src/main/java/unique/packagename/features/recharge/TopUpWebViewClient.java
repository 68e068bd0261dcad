package unique.packagename.features.recharge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatra.log.Log2;

/**
 * Closes the top-up activity when the portal reaches a URL containing "#exit" and reports load
 * errors to the activity. After every other page load, it pushes the page markup to the script
 * interface.
 */
final class TopUpWebViewClient extends WebViewClient {
	final TopUpActivity activity;

	private TopUpWebViewClient(TopUpActivity activity) {
		this.activity = activity;
	}

	/**
	 * Package constructor used by the chrome client.
	 */
	TopUpWebViewClient(TopUpActivity activity, byte unused) {
		this(activity);
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;
		
		// Returning true stops the WebView from loading the exit URL; all other URLs load
		// normally.
		if(url.contains("#exit")){
			activity.finish();
			result = true;
		}
		
		return result;
	}

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The activity is told of the error before the default handling runs.
        TopUpActivity.handleLoadError(activity);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
	public final void onPageFinished(WebView view, String url) {
		Log2.debug();

		if(url.contains("#exit")) {
			activity.finish();
		}
		else {
			// Calls onPageLoaded on the object exposed to the page as cpjs, passing the html
			// element's inner markup wrapped in a head tag.
			view.loadUrl("javascript:window.cpjs.onPageLoaded('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		}
	}
}
