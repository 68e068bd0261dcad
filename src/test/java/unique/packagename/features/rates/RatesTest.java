package unique.packagename.features.rates;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.dialer.CheckrateActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.widget.LinearListView;

/** Rates table from the account screen (country → call and SMS rates), and the rate check of one number (RateCheckerImpl). */
@RunWith(RobolectricTestRunner.class)
public class RatesTest {

    @Test
    public void ratesTableAndRateCheck() throws Exception {
        StandIns.registeredUser("48501234567");
        Activity tabs = MoreDrawer.launch();
        AccountFragmentActivity screen = MoreDrawer.open(tabs, R.id.more_top_up_click_receiver, AccountFragmentActivity.class);
        TextView balance = (TextView) screen.findViewById(R.id.recharge_balance);
        MoreDrawer.await(() -> balance.getText().toString().equals("$0.00"));
        RatesActivity rates = MoreDrawer.open(screen, R.id.row_rates, RatesActivity.class);
        Spinner countries = (Spinner) rates.findViewById(R.id.rates_country_spiner);
        int germany = 0;
        while (!countries.getAdapter().getItem(germany).toString().contains("[DE]")) {
            germany++;
        }
        countries.setSelection(germany);
        Adapter calls = ((LinearListView) rates.findViewById(R.id.rates_cr)).getAdapter();
        Adapter sms = ((LinearListView) rates.findViewById(R.id.rates_sr)).getAdapter();
        MoreDrawer.await(() -> calls.getCount() == 2);
        assertEquals("Germany mobile", ((Rate) calls.getItem(1)).country);
        assertEquals("$0.080", ((Rate) calls.getItem(1)).rate);
        assertEquals("$0.060", ((Rate) sms.getItem(1)).rate);

        // CheckrateActivity: nothing in the app opens it, so it is started by its intent.
        CheckrateActivity check = Robolectric.buildActivity(CheckrateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckrateActivity.class)).setup().get();
        TextView destination = (TextView) check.findViewById(R.id.checkrate_info_destination_value);
        check.findViewById(R.id.checkrate_btn_checkrate).performClick();
        MoreDrawer.await(() -> true);
        assertEquals("an empty number is not checked", "", destination.getText().toString());
        ((EditText) check.findViewById(R.id.checkrate_prefix)).setText("4915112345678");
        check.findViewById(R.id.checkrate_btn_checkrate).performClick();
        MoreDrawer.await(() -> "Germany mobile".equals(destination.getText().toString()));
        assertEquals("0.080", ((TextView) check.findViewById(R.id.checkrate_info_rate_value)).getText().toString());
    }
}
