/*
 * Checks CheckrateActivity with a prefix given as an intent extra and with one typed in. A prefix
 * is priced through the web API and shows a destination and a rate, an empty prefix leaves the
 * fields blank, and cancel finishes the screen. Answers arrive asynchronously, so the test polls
 * with StandIns.await.
 */
package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unique.packagename.StandIns;

/** Check rate (nothing in the app opens it: started by its intent). */
@RunWith(RobolectricTestRunner.class)
public class CheckrateTest {

    @Test
    public void prefixShowsDestinationAndRate() throws Exception {
        StandIns.registeredUser("48501234567");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CheckrateActivity.class);
        intent.putExtra("EXTRA_PREFIX", "4915123");
        CheckrateActivity given = Robolectric.buildActivity(CheckrateActivity.class, intent).setup().get();
        TextView destination = given.findViewById(R.id.checkrate_info_destination_value);
        TextView rate = given.findViewById(R.id.checkrate_info_rate_value);
        // The rate is asserted right after the destination appears, so both must be filled in by
        // the same update.
        StandIns.await(() -> "Germany mobile".equals(destination.getText().toString()));
        assertEquals("0.080", rate.getText().toString());

        // typed in: an empty prefix is refused (no request, nothing shown), a prefix is priced
        CheckrateActivity typed = Robolectric.buildActivity(CheckrateActivity.class).setup().get();
        EditText prefix = typed.findViewById(R.id.checkrate_prefix);
        TextView typedRate = typed.findViewById(R.id.checkrate_info_rate_value);
        prefix.setText("");
        typed.findViewById(R.id.checkrate_btn_checkrate).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The sleep between two idles gives any background request time to return, so the blank
        // rate shows that nothing was asked, not that the answer was still on its way.
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("", typedRate.getText().toString());
        prefix.setText("447700");
        typed.findViewById(R.id.checkrate_btn_checkrate).performClick();
        StandIns.await(() -> "0.090".equals(typedRate.getText().toString()));
        typed.findViewById(R.id.checkrate_btn_cancel).performClick();
        org.junit.Assert.assertTrue(typed.isFinishing());
    }
}
