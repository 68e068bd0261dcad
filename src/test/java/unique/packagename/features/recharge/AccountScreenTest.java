/*
 * Funds a test-server account and gives it one bonus, then opens the account screen and waits for
 * the balance and the bonus row to load. It checks the currency symbol stored in preferences and
 * that the shared formatter uses it. It checks that each row's click yields an intent for the
 * right activity. It also checks that the get-more screen's page was posted to the test server and
 * loaded with the bonus text, which works only through the PostingWebView shadow registered in the
 * class's Config.
 */
package unique.packagename.features.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.stub.webapi.WebApiServer;

/** Account screen from the More drawer's top-up: balance from /balance.ashx, currency saved, rows open their screens, "get more" shows the account's bonuses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountScreenTest.PostingWebView.class)
public class AccountScreenTest {

    @Test
    public void balanceAndRows() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        server.topUp(account.login, 12.5);
        account.bonuses.put(new org.json.JSONObject().put("btp", "Free minutes").put("min", 30));
        Activity tabs = MoreDrawer.launch();
        AccountFragmentActivity screen = MoreDrawer.open(tabs, R.id.more_top_up_click_receiver, AccountFragmentActivity.class);
        TextView balance = (TextView) screen.findViewById(R.id.recharge_balance);
        MoreDrawer.await(() -> balance.getText().toString().equals("$12.50"));
        MoreDrawer.await(() -> screen.bonusItemsSection.getChildCount() == 1);
        assertEquals("Free minutes", ((TextView) screen.bonusItemsSection.getChildAt(0).findViewById(R.id.bonus_min_desc)).getText().toString());
        assertEquals("$", VippieApplication.getSettings().getPreferenceStore().get("currency_symbol").value);
        // 3.5 formats as $3.50, the stored symbol plus two decimals, which shows later amounts use
        // the saved currency.
        assertEquals("the saved currency formats later amounts", "$3.50", unique.packagename.features.balance.CurrencyFormatter.format2(3.5));

        // Only the target class of each returned intent is compared.
        assertEquals(unique.packagename.features.plans.PlansFragmentActivity.class.getName(), MoreDrawer.click(screen, R.id.row_plans).getComponent().getClassName());
        assertEquals(unique.packagename.features.rates.RatesActivity.class.getName(), MoreDrawer.click(screen, R.id.row_rates).getComponent().getClassName());
        assertEquals(unique.packagename.features.did.DidActivity.class.getName(), MoreDrawer.click(screen, R.id.row_numbers).getComponent().getClassName());
        assertEquals(TopUpPopUp.class.getName(), MoreDrawer.click(screen, R.id.row_web_payments).getComponent().getClassName());
        Intent more = MoreDrawer.click(screen, R.id.row_get_more);
        WebView bonusPage = MoreDrawer.start(more, unique.packagename.features.balance.bonus.BonusGetActivity.class).get().findViewById(R.id.web_view_screen);
        ShadowWebView.LoadDataWithBaseURL page = Shadows.shadowOf(bonusPage).getLastLoadDataWithBaseURL();
        assertNotNull("the get more page did not come from the stand-in", page);
        // The base URL must be the test server's bonus path, which shows the page arrived through
        // postUrl below.
        assertEquals(server.baseUrl() + "/bonus", page.baseUrl);
        assertTrue(page.data, page.data.contains("Free minutes: 30 min"));
    }

    /** Robolectric's WebView loads nothing on postUrl: this one posts like a browser and shows the page it gets (none if unreachable). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.getOutputStream().write(postData == null ? new byte[0] : postData);
                // The whole response is read into memory and decoded as UTF-8 whatever charset the
                // server declares.
                loadDataWithBaseURL(url, new String(c.getInputStream().readAllBytes(), "UTF-8"), "text/html", "utf-8", null);
            } catch (IOException e) {
                // an unreachable page shows nothing
            }
        }
    }
}
