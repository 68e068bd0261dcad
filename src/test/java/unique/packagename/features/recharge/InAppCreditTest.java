/*
 * Binds a billing service object in place of the store service and seeds it with one pending
 * purchase before the account screen opens. The wait covers three things that happen on opening:
 * the recharge list gets its adapter from the shop, the billing connection binds, and the pending
 * purchase is handled so that the service lists none. The test then starts a buy, cancels the
 * store's result, and checks that the server balance stays zero and that finalising another
 * purchase yields nothing.
 */
package unique.packagename.features.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.android.vending.billing.IInAppBillingService;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * In-app credit: the amounts come from the SOAP shop, the list stays hidden as the account screen
 * means it (web payments take its place), and the billing stand-in answers unpaid, so a pending
 * purchase is finalised, refused by the server and consumed, and a buy adds no credit.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppCreditTest {

    @Test
    public void amountsListedNothingCredited() throws Exception {
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        IInAppBillingService.Stub billing = new IInAppBillingService.Stub();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric answers bindService for this intent with the given service, so the screen's
        // binding reaches it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        // A purchase already pending before the screen opens is what makes the screen finalise and
        // consume it once connected.
        IInAppBillingService.Stub.addPurchase("{\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"developerPayload\":\"1\"}", "sig");
        Activity tabs = MoreDrawer.launch();
        AccountFragmentActivity screen = MoreDrawer.open(tabs, R.id.more_top_up_click_receiver, AccountFragmentActivity.class);
        MoreDrawer.await(() -> screen.rechargeList.getAdapter() != null && screen.billingConnection.billingService != null
                && billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertEquals(3, screen.rechargeList.getAdapter().getCount());
        assertEquals(View.GONE, screen.rechargeList.getVisibility());
        TextView balance = (TextView) screen.findViewById(R.id.recharge_balance);
        MoreDrawer.await(() -> balance.getText().toString().equals("$0.00"));

        // what a row of the list does: the transaction id from the payment server, then the store's buy flow, which it refuses
        screen.purchaseItem(0);
        // The buy flow runs asynchronously and exposes nothing to poll, so the test sleeps for a
        // fixed second.
        Thread.sleep(1000);
        MoreDrawer.await(() -> true);
        // A cancelled result for the buy request code plays the store refusing the purchase.
        screen.onActivityResult(AccountFragmentActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(0.0, account.balance, 0.0);
        // finalizePurchase returns an empty value here, and the balance check above shows no
        // credit was added.
        assertTrue(screen.finalizePurchase("{\"orderId\":\"o2\",\"purchaseToken\":\"t2\"}", "sig").isEmpty());
    }
}
