package unique.packagename.features.recharge;

import android.webkit.JavascriptInterface;

/**
 * The recharge reference.
 *
 */
public final class TopUpActivityRef {
	/**
	 * The top up activity reference.
	 */
	final TopUpActivity activity;

    /**
     * Default constructor for the recharge reference.
     *
     * @param activity  the top up activity reference.
     */
    TopUpActivityRef(TopUpActivity activity) {
        // Holds the top-up activity for package-level access.
        this.activity = activity;
    }

    /**
     * The markup of the last page the portal loaded, passed in by the page's script.
     */
    String pageHtml;

    @JavascriptInterface
    public void onPageLoaded(String html) {
        pageHtml = html;
    }
}
