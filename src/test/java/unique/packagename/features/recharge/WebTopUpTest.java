/*
 * Opens the web payment pop-up and the get-more screen from the account screen, drives the
 * pop-up's WebView client by hand, and checks that the balance reloads after each screen closes.
 * The server is topped up between a screen finishing and its teardown, so the balance changes only
 * if the account screen fetches it again after that screen is destroyed. The amounts add up: 7.25,
 * then 1 more, gives 8.25.
 */
package unique.packagename.features.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.features.balance.bonus.BonusGetActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** Web payments and "get more" from the account screen: the portal page with its cpjs bridge, #exit, a load error, the balance refreshed on closing. */
@RunWith(RobolectricTestRunner.class)
public class WebTopUpTest {

    @Test
    public void topUpPageAndGetMore() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        Activity tabs = MoreDrawer.launch();
        AccountFragmentActivity screen = MoreDrawer.open(tabs, R.id.more_top_up_click_receiver, AccountFragmentActivity.class);
        TextView balance = (TextView) screen.findViewById(R.id.recharge_balance);
        MoreDrawer.await(() -> balance.getText().toString().equals("$0.00"));

        ActivityController<TopUpPopUp> popUp = MoreDrawer.start(MoreDrawer.click(screen, R.id.row_web_payments), TopUpPopUp.class);
        TopUpPopUp topUp = popUp.get();
        ShadowWebView web = Shadows.shadowOf(topUp.webView);
        assertNotNull(web.getJavascriptInterface("cpjs"));
        // Marking history as present makes the back key step back in the page instead of closing
        // the pop-up.
        web.setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        topUp.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web.getGoBackInvocations());
        // A simulated failed load sets the back-block flag but must not close the pop-up.
        web.getWebViewClient().onReceivedError(topUp.webView, -2, "no host", "http://portal/vup/topup");
        assertTrue("a load error blocks TopUpActivity's back (the pop-up's own onKeyDown still steps back)", topUp.backBlocked);
        assertFalse(topUp.isFinishing());
        web.getWebViewClient().onPageFinished(topUp.webView, "http://portal/vup/topup");
        // After a page finishes, the client calls the cpjs bridge's onPageLoaded, which shows up
        // as a javascript: URL load.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:window.cpjs.onPageLoaded("));
        // A URL ending in #exit is intercepted and finishes the pop-up.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(topUp.webView, "http://portal/vup/topup#exit"));
        assertTrue(topUp.isFinishing());
        server.topUp(account.login, 7.25);
        popUp.pause().stop().destroy();
        MoreDrawer.await(() -> balance.getText().toString().equals("$7.25"));

        ActivityController<BonusGetActivity> more = MoreDrawer.start(MoreDrawer.click(screen, R.id.row_get_more), BonusGetActivity.class);
        // The get-more screen's close button finishes it, and its teardown refreshes the balance
        // again.
        more.get().findViewById(R.id.message_notification_close_btn).performClick();
        assertTrue(more.get().isFinishing());
        server.topUp(account.login, 1);
        more.pause().stop().destroy();
        MoreDrawer.await(() -> balance.getText().toString().equals("$8.25"));
    }
}
