/*
 * Runs the plans flow from the account screen against the web API server; the list and details
 * fragments are read from their activities' fragment managers. buy taps the action row, accepts
 * the confirmation through confirm, then waits for a newer alert carrying the server's result, so
 * each purchase step ends only once its outcome dialog is up. After a successful buy the list
 * activity is paused and resumed and then awaited until it shows the plan as subscribed. The same
 * action row then cancels it.
 */
package unique.packagename.features.plans;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import unique.packagename.MoreDrawer;
import unique.packagename.StandIns;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.stub.webapi.WebApiServer;

/** Plans from the account screen: list (getPlans), details (getPlan), buy refused for want of credit, buy, cancel. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Test
    public void listBuyAndCancel() throws Exception {
        WebApiServer server = StandIns.start();
        WebApiServer.Account account = StandIns.registeredUser("48501234567");
        Activity tabs = MoreDrawer.launch();
        AccountFragmentActivity screen = MoreDrawer.open(tabs, R.id.more_top_up_click_receiver, AccountFragmentActivity.class);
        // The controller is kept, not just the activity, so the pause and resume later can drive
        // its lifecycle.
        ActivityController<PlansFragmentActivity> plans = MoreDrawer.start(MoreDrawer.click(screen, R.id.row_plans), PlansFragmentActivity.class);
        // The first fragment of the plans activity is taken to be the list.
        PlansFragment list = (PlansFragment) plans.get().getSupportFragmentManager().getFragments().get(0);
        MoreDrawer.await(() -> list.adapter != null);
        assertEquals(2, list.adapter.getCount());

        PlanInfoFragmentActivity info = openPlan(plans.get(), list);
        PlanInfoFragment details = (PlanInfoFragment) info.getSupportFragmentManager().getFragments().get(0);
        MoreDrawer.await(() -> details.getListAdapter() != null && details.getListAdapter().getCount() == 2);
        // Details come from getPlan, and they must have two lines, the first of which is checked.
        assertEquals("Landlines in 40 countries", details.getListAdapter().getItem(0));

        // With no credit the purchase is refused, and the top-up of 10 then covers it.
        buy(info, "Plan info not enough money");
        server.topUp(account.login, 10);
        buy(info, "Transaction has been accomplished");
        // Of the 10 added, 5.01 must remain after the purchase.
        assertEquals(5.01, account.balance, 0.001);
        // The server's plans entry at index 1 has its third element set to 1 by the buy; the
        // cancel at the end waits for it to return to 0.
        assertEquals(1, account.plans.get(1)[2]);

        // Pausing and resuming the list activity is followed by a wait until its first plan reads
        // as subscribed.
        plans.pause().resume();
        MoreDrawer.await(() -> ((Plan) list.adapter.getItem(0)).subscribed);
        info = openPlan(plans.get(), list);
        TextView action = (TextView) info.findViewById(R.id.plan_info_row_buy_click_receiver);
        // For a subscribed plan the same action row reads cancel instead of buy and takes the
        // click.
        assertEquals("Plan info cancel", action.getText().toString());
        action.performClick();
        confirm();
        MoreDrawer.await(() -> account.plans.get(1)[2] == 0);
    }

    private static PlanInfoFragmentActivity openPlan(PlansFragmentActivity plans, PlansFragment list) {
        // onItemClick is called directly for position 0, with no row view. The started details
        // intent is then read from the list activity's shadow.
        list.onItemClick(list.getListView(), null, 0, 0);
        Intent next = Shadows.shadowOf(plans).getNextStartedActivity();
        return MoreDrawer.start(next, PlanInfoFragmentActivity.class).get();
    }

    private static void buy(Activity info, String message) throws Exception {
        info.findViewById(R.id.plan_info_row_buy_click_receiver).performClick();
        AlertDialog confirmDialog = confirm();
        // The confirm dialog stays the latest until a new one appears, so the wait requires both a
        // different dialog and the expected message.
        MoreDrawer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirmDialog
                && message.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    private static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserts that the dialog is the confirmation before accepting it, and returns it so buy
        // can tell a later dialog apart.
        assertEquals("Please confirm", String.valueOf(Shadows.shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }
}
