/*
 * Activity that shows one URL from its intent in a JavaScript-enabled WebView with the smallest
 * text size. The static put methods set the intent extras onCreate and shouldTrackForeground read,
 * so callers use them to build the launching intent.
 */
package unique.packagename.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.northeastvoip.ocy.R;

import unique.packagename.BaseActionBarActivity;

public class SimpleWebView extends BaseActionBarActivity {
	
	//putIntoIntent
	public static void putUri(Intent intent,String filePath){
		// Despite the parameter name, the value is passed to loadUrl as it is, so it may be any
		// URL the WebView can load.
		intent.putExtra("extra_uri", filePath);
	}
	public static void putZooming(Intent intent){
		// Only true is ever written, and a missing extra also counts as true, so this call does
		// not change the default.
		intent.putExtra("extra_zooming", true);
	}
	//by default it is true
	public static void putRegisteredScopeOff(Intent intent) {
		// shouldTrackForeground returns false when this is set and true when it is absent.
		intent.putExtra("extra_scope_of_registered_user", false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		
		String url = getIntent().getStringExtra("extra_uri");
		boolean isZooming = getIntent().getBooleanExtra("extra_zooming", true);
		
		
		WebView mWebView = (WebView)findViewById(R.id.web_view_screen);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);

		// Zoom support and the built-in zoom controls are switched on or off together.
		mWebView.getSettings().setSupportZoom(isZooming);
		mWebView.getSettings().setBuiltInZoomControls(isZooming);

		mWebView.setWebViewClient(new WebViewClient(){
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Returning false lets the WebView load followed links itself instead of passing
	            // them to another app.
	            return false;
	        }
	    });
		
		mWebView.loadUrl(url);
		
	}
	@Override
	public final String getActionBarTitle() {
		// No title string is supplied for the action bar.
		return null;
	}
	
	@Override
	public final boolean shouldTrackForeground() {
    	return getIntent().getBooleanExtra("extra_scope_of_registered_user", true);
	}
}
