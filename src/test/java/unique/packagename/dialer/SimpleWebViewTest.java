/*
 * Launches the welcome screen with no registered user and taps the terms link. The next started
 * activity is taken as the web page screen. The test then checks that it loaded the EULA address
 * from resources with zoom controls and JavaScript turned on.
 */
package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import unique.packagename.StandIns;

/** The welcome screen's terms link opens the web page screen on the given address. */
@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewTest {

    @Test
    public void termsLinkLoadsThePage() throws Exception {
        StandIns.start();
        Activity welcome = StandIns.launch();
        welcome.findViewById(R.id.registration_terms).performClick();
        // The tap must start the web page screen as the next activity, because the result is used
        // as a SimpleWebView.
        SimpleWebView page = StandIns.next(welcome);
        WebView web = page.findViewById(R.id.web_view_screen);
        // The expected address is the string resource itself, so changing that resource changes
        // what this test expects.
        assertEquals(page.getString(R.string.dialer_eula), Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getBuiltInZoomControls());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
