/*
 * Starts TabsFragmentActivity twice with the same referrer extra for a registered user. It checks
 * that the referral reaches the WebApiServer on the first start only. The first start is awaited
 * through the settings flag isReferralChecked, which the second start then finds already set. So
 * the server's referrals list must still hold exactly one entry after a fixed pause.
 */
package unique.packagename.features.tellfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.stub.webapi.WebApiServer;
import unique.packagename.tabs.TabsFragmentActivity;

/** The tabs of a user not yet checked send the install referrer to /store.ashx and save the flag. */
@RunWith(RobolectricTestRunner.class)
public class ReferralFinalizeTest {

    @Test
    public void referrerIsFinalisedOnce() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account referrer = server.addAccount("48507654321");
        referrer.username = "bob22";
        WebApiServer.Account me = StandIns.registeredUser("48501234567");
        Intent start = new Intent(VippieApplication.getContext(), TabsFragmentActivity.class)
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("referrer://bob22"));
        Robolectric.buildActivity(TabsFragmentActivity.class, start).setup();
        StandIns.await(() -> VippieApplication.getSettings().isReferralChecked());
        assertEquals(me.login + " referred by " + referrer.login, server.referrals.get(0));

        Robolectric.buildActivity(TabsFragmentActivity.class, start).setup();
        // Nothing signals that the second start did no work, so a fixed half-second pause gives
        // any late request time to land before the count is checked.
        Thread.sleep(500);
        assertTrue(server.referrals.size() == 1);
    }
}
