/*
 * Walks the DID numbers page of the account screen against the web API server. It opens the page
 * from the drawer and waits for the own-numbers list and the country spinner to fill. It then
 * picks the United Kingdom from the spinner's popup and waits for its single area. A purchase
 * fails for lack of credit, succeeds after a top-up and adds a row, and the row's edit button then
 * cancels the number. Each step after a click waits with MoreDrawer.await, because the page fills
 * itself from server replies.
 */
package unique.packagename.features.did;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** DID numbers from the account screen: offers by country (named) and area (named), a buy refused for want of credit, a buy, a cancel. */
@RunWith(RobolectricTestRunner.class)
public class DidNumbersTest {

    @Test
    public void offersBuyAndCancel() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        Activity tabs = MoreDrawer.launch();
        AccountFragmentActivity screen = MoreDrawer.open(tabs, R.id.more_top_up_click_receiver, AccountFragmentActivity.class);
        DidActivity numbers = MoreDrawer.open(screen, R.id.row_numbers, DidActivity.class);
        Spinner countries = (Spinner) numbers.findViewById(R.id.did_country_spinner);
        Spinner areas = (Spinner) numbers.findViewById(R.id.did_area_spinner);
        ListView own = (ListView) numbers.findViewById(R.id.did_numbers_list);
        // Both adapters are set only after the server answers, so they are awaited before anything
        // is counted.
        MoreDrawer.await(() -> own.getAdapter() != null && countries.getAdapter() != null);
        assertEquals(0, own.getAdapter().getCount());
        assertEquals("one entry per country", 2, countries.getAdapter().getCount());
        // The user opens the country list and taps the United Kingdom.
        countries.performClick();
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The order of the two countries is not fixed, so the position of the United Kingdom is
        // worked out from the first row's text.
        int uk = text(list, 0, R.id.did_spiner_text).equals("United Kingdom") ? 0 : 1;
        assertEquals("United Kingdom", text(list, uk, R.id.did_spiner_text));
        list.performItemClick(null, uk, 0);
        MoreDrawer.await(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 1);
        assertEquals("London", ((TextView) areas.getAdapter().getView(0, null, areas)).getText().toString());

        numbers.findViewById(R.id.did_buy_button).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison never throws while
        // waiting.
        MoreDrawer.await(() -> "Plan info not enough money".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(account.dids.isEmpty());

        // With 20 added, 15 must remain after the purchase, as checked below.
        server.topUp(account.login, 20);
        numbers.findViewById(R.id.did_buy_button).performClick();
        MoreDrawer.await(() -> own.getAdapter().getCount() == 1);
        assertEquals(15.0, account.balance, 0.001);
        // The row shows the bought number with a leading plus; the server's dids entries hold it
        // under pn.
        assertEquals("+" + account.dids.get(0).optString("pn"), text(own, 0, R.id.row_text));
        // The number must begin with 4420, the prefix this test expects for the area it selected.
        assertTrue(account.dids.get(0).optString("pn").startsWith("4420"));
        assertEquals("Did next payment", text(own, 0, R.id.row_description));

        // The edit button of the row cancels the number. The row stays, and its description
        // changes to the expiry text.
        own.getAdapter().getView(0, null, own).findViewById(R.id.row_edit).performClick();
        MoreDrawer.await(() -> "Did expires".equals(text(own, 0, R.id.row_description)));
    }

    /**
     * Builds a fresh view from the adapter, so it reads what the adapter would show rather than an
     * on-screen child.
     */
    private static String text(android.widget.AdapterView<?> list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
