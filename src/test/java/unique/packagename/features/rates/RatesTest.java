/*
 * Reaches the rates table through the account screen, waiting for its balance first, then opens
 * rates and picks Germany by searching the spinner for the entry containing [DE]. Once the first
 * load has finished, the selection fires a second request. The call and SMS lists are then polled
 * until the call list holds two rows, and the second row of each list is compared.
 */
package unique.packagename.features.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.widget.LinearListView;

/** Rates table from the account screen: a country → its call and SMS rates from /rates.ashx (the rate of one number: dialer.CheckrateTest). */
@RunWith(RobolectricTestRunner.class)
public class RatesTest {

    @Test
    public void ratesTable() throws Exception {
        StandIns.registeredUser("48501234567");
        Activity tabs = MoreDrawer.launch();
        AccountFragmentActivity screen = MoreDrawer.open(tabs, R.id.more_top_up_click_receiver, AccountFragmentActivity.class);
        TextView balance = (TextView) screen.findViewById(R.id.recharge_balance);
        MoreDrawer.await(() -> balance.getText().toString().equals("$0.00"));
        RatesActivity rates = MoreDrawer.open(screen, R.id.row_rates, RatesActivity.class);
        Spinner countries = (Spinner) rates.findViewById(R.id.rates_country_spiner);
        MoreDrawer.await(() -> !rates.firstLoad); // the opening country's rates first, so its late answer cannot replace Germany's
        int germany = 0;
        // The country order is not assumed: the loop walks the adapter from the top until an entry
        // containing the DE code turns up, so it relies on that entry being listed.
        while (!countries.getAdapter().getItem(germany).toString().contains("[DE]")) {
            germany++;
        }
        countries.setSelection(germany);
        Adapter calls = ((LinearListView) rates.findViewById(R.id.rates_cr)).getAdapter();
        Adapter sms = ((LinearListView) rates.findViewById(R.id.rates_sr)).getAdapter();
        // Two rows means Germany's rates have replaced the first country's; index 1 is the mobile
        // row.
        MoreDrawer.await(() -> calls.getCount() == 2);
        assertEquals("Germany mobile", ((Rate) calls.getItem(1)).country);
        assertEquals("$0.080", ((Rate) calls.getItem(1)).rate);
        assertEquals("$0.060", ((Rate) sms.getItem(1)).rate);
        assertFalse("no progress beside loaded rates", rates.findViewById(R.id.rates_country_progress).isShown());

    }
}
