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
import org.robolectric.shadows.ShadowToast;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** DID numbers from the account screen: offers by country and area, a buy refused for want of credit, a buy, a cancel. */
@RunWith(RobolectricTestRunner.class)
public class DidNumbersTest {

    @Test
    public void offersBuyAndCancel() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        Activity tabs = MoreDrawer.launch();
        AccountFragmentActivity screen = MoreDrawer.open(tabs, R.id.more_top_up_click_receiver, AccountFragmentActivity.class);
        DidActivity numbers = MoreDrawer.open(screen, R.id.row_numbers, DidActivity.class);
        Spinner areas = (Spinner) numbers.findViewById(R.id.did_area_spinner);
        ListView own = (ListView) numbers.findViewById(R.id.did_numbers_list);
        MoreDrawer.await(() -> own.getAdapter() != null && areas.getAdapter() != null && areas.getAdapter().getCount() == 2);
        assertEquals(0, own.getAdapter().getCount());
        assertEquals("United States", ((DidOffer) numbers.offerSpinner.getSelectedItem()).countryName);

        numbers.findViewById(R.id.did_buy_button).performClick();
        MoreDrawer.await(() -> "Plan info not enough money".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(account.dids.isEmpty());

        server.topUp(account.login, 20);
        numbers.findViewById(R.id.did_buy_button).performClick();
        MoreDrawer.await(() -> own.getAdapter().getCount() == 1);
        assertEquals(17.0, account.balance, 0.001);
        TextView number = (TextView) own.getAdapter().getView(0, null, own).findViewById(R.id.row_text);
        assertEquals("+" + account.dids.get(0).optString("pn"), number.getText().toString());

        own.getAdapter().getView(0, null, own).findViewById(R.id.row_edit).performClick();
        MoreDrawer.await(() -> account.dids.get(0).optString("ds").contains("cancelled"));
    }
}
