/*
 * Shows the account screen with the current balance, bonus minutes and rows that open the plans,
 * numbers, rates, web top-up and bonus pages, and handles the finishing side of in-app billing.
 * onCreate binds the Play Store billing service through a BillingHelper, registers a balance
 * listener, shows any cached balance and asks the balance provider for a refresh. Balance and
 * bonus updates are moved onto the UI thread through the handler. When the purchase flow returns
 * to onActivityResult, finalizePurchase sends the purchase data and signature to the server on a
 * worker thread while the purchase token goes to billingConnection.consumePurchase. The billing
 * service is unbound in onPause only when the activity is finishing.
 */
package unique.packagename.features.recharge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.balance.Balance;
import unique.packagename.features.balance.BalanceKeys;
import unique.packagename.features.balance.BalanceListener;
import unique.packagename.features.balance.BalanceProvider;
import unique.packagename.features.balance.bonus.BonusGetActivity;
import unique.packagename.features.balance.bonus.BonusItem;
import unique.packagename.features.did.DidActivity;
import unique.packagename.features.plans.PlansFragmentActivity;
import unique.packagename.features.rates.RatesActivity;
import unique.packagename.net.ActionResult;
import unique.packagename.net.HttpAction;
import unique.packagename.net.ResultStatus;
import unique.packagename.presence.state.PresenceHolder;
import unique.packagename.widget.LinearListView;

public class AccountFragmentActivity extends BaseActionBarActivity {

    Context context;

    LinearListView rechargeList;
    private TextView webPaymentsRow, getMoreRow;
    private LinearLayout bonusSection;
    LinearLayout bonusItemsSection;
    TextView bonusEmptyText;

    TextView balanceText;
    private LinearLayout plansRow, numbersRow, ratesRow, transferRow;
    private TextView offersText;
    BillingHelper billingConnection;

    private PresenceHolder presenceHolder;
    private ActivityListener billingListener = new ActivityListener(this, (byte) 0);
    BalanceProvider balanceManager;

    private View topBar;

    static final DecimalFormat integerFormat = new DecimalFormat("0");
    private static final DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * Dialog ids matched in onCreateDialog; each one builds a non-cancelable error dialog whose OK
     * button finishes the activity.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    private static final int DIALOG_ERROR = 3;

    /**
     * Values of Message.what handled by the handler below.
     */
    private static final int BILLING_REAUTHENTICATE = 10;
    private static final int BILLING_SHOW_BALANCE = 5;

    /**
     * Detail text formatted into the cannot-connect dialog message.
     */
    private String billingError;

    /**
     * Created on the thread that builds the activity, so its messages run on the UI thread; the
     * balance listener posts here because its callbacks may come from other threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BILLING_SHOW_BALANCE:
                    // The balance arrives as the formatted string put into message.obj by the
                    // listener or onCreate.
                    String balance = (String) message.obj;
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    SpannableString spanString2 = new SpannableString(balance);
                    // Low-density screens keep the plain text.
                    if (metrics.densityDpi > DisplayMetrics.DENSITY_LOW) {
                        spanString2 = new SpannableString(balance);
                        if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                            spanString2.setSpan(new RelativeSizeSpan(0.7f), 0, 0, 0);
                        } else {
                            // Densities other than low and medium scale the whole balance string,
                            // for example to 1.2 times the TextView's text size on a high-density
                            // screen.
                            spanString2.setSpan(new RelativeSizeSpan(1.2f), 0, spanString2.length(), 0);
                        }
                    }
                    balanceText.setText(spanString2);
                    break;
                // This case only asks the application's balance provider to refresh; the new
                // balance comes back through balanceListener.
                case BILLING_REAUTHENTICATE:
                    BalanceProvider balanceProvider = VippieApplication.getFeatureManager().getBalanceProvider();
                    if (balanceProvider != null) {
                        balanceProvider.handleAction(BalanceKeys.REFRESH);
                    }
                    break;
            }
        }
    };

    /**
     * Used by the get-more row to open the bonus page.
     */
    public static void startBonusGet(Context context) {
        Intent intent = new Intent(context, BonusGetActivity.class);
        context.startActivity(intent);
    }

    // Starts the in-app purchase of the recharge amount at the given list position
    void purchaseItem(int position) {
        // With no adapter or no item at that position the tap does nothing.
        RechargeAmountAdapter adapter = (RechargeAmountAdapter) rechargeList.getAdapter();
        if (adapter != null) {
            RechargeAmount item = adapter.getItem(position);
            if (item != null) {
                // The product key is built from the account's currency code, so a purchase can
                // only start once a balance is known; otherwise the tap is ignored.
                Balance balance = balanceManager.getBalance();
                if (balance != null) {
                    item.buildKey(balance.currencyCode);
                    Log2.debug();
                    billingConnection.verifyPurchase(item.buildKey(balance.currencyCode));
                }
            }
        }
    }

    /**
     * Added in onCreate and removed in onDestroy.
     */
    private BalanceListener balanceListener = new BalanceListener() {
        @Override
        public void onBalanceUpdated(Balance balance) {
            // The formatted amount rides in the message object and is read back as a String in the
            // BILLING_SHOW_BALANCE case.
            handler.sendMessage(handler.obtainMessage(BILLING_SHOW_BALANCE, balance.formattedAmount));
        }

        @Override
        public void onBonusesUpdated(final CopyOnWriteArrayList<BonusItem> bonusItems) {
            // Runs the rebuild on the UI thread; the copy-on-write list gives the loop a stable
            // snapshot even if the provider changes it meanwhile.
            handler.post(new Runnable() {
                public void run() {
                    // Cleared first so each update replaces the rows instead of appending
                    // duplicates.
                    bonusItemsSection.removeAllViews();
                    LayoutInflater inflater = getLayoutInflater();
                    for (BonusItem bonusItem : bonusItems) {
                        View bonusItemView = inflater.inflate(R.layout.bonus_list_row, null);
                        TextView bonusDesc = (TextView) bonusItemView.findViewById(R.id.bonus_min_desc);
                        TextView bonusLeft = (TextView) bonusItemView.findViewById(R.id.bonus_min_left);

                        bonusDesc.setText(bonusItem.type);
                        // The bonus minimum is formatted into the account_left string, for example
                        // a minimum of 30 fills its placeholder with "30".
                        bonusLeft.setText(getString(R.string.account_left, String.valueOf(bonusItem.minimum)));

                        bonusItemsSection.addView(bonusItemView);
                    }
                    // The empty-state text is shown only when the list has no items.
                    if (bonusItems.size() > 0) {
                        bonusEmptyText.setVisibility(View.GONE);
                    } else {
                        bonusEmptyText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_list);
        this.context = this;

        // The bind intent names the Play Store package so it resolves only to that store's billing
        // service; BIND_AUTO_CREATE starts the service if needed, and the connection callbacks
        // live in BillingHelper.
        billingConnection = new BillingHelper(this);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getApplicationContext().bindService(serviceIntent, billingConnection.serviceConnection, Context.BIND_AUTO_CREATE);

        Log2.debug();

        topBar = this.findViewById(R.id.top_bar);
        topBar.setVisibility(View.GONE);

        rechargeList = (LinearListView) this.findViewById(R.id.recharge_list);
        rechargeList.setVisibility(View.GONE);

        webPaymentsRow = (TextView) this.findViewById(R.id.row_web_payments);
        webPaymentsRow.setVisibility(View.VISIBLE);
        getMoreRow = (TextView) this.findViewById(R.id.row_get_more);
        bonusSection = (LinearLayout) this.findViewById(R.id.bonus_section);
        bonusItemsSection = (LinearLayout) this.findViewById(R.id.bonus_items_section);
        bonusEmptyText = (TextView) this.findViewById(R.id.bonus_empty_text);
        balanceText = (TextView) this.findViewById(R.id.recharge_balance);

        // When no balance provider exists, no listener is registered and the balance text stays
        // empty.
        balanceManager = VippieApplication.getFeatureManager().getBalanceProvider();
        if (balanceManager != null) {
            balanceManager.addListener(balanceListener);
            Balance balance = balanceManager.getBalance();
            if (balance != null) {
                // Shows the cached balance at once, before the refresh requested below returns.
                handler.sendMessage(handler.obtainMessage(BILLING_SHOW_BALANCE, balance.formattedAmount));
            }
        }

        // Sent as a message, so the refresh runs after onCreate returns and after the
        // cached-balance message queued above.
        handler.sendEmptyMessage(BILLING_REAUTHENTICATE);

        plansRow = (LinearLayout) this.findViewById(R.id.row_plans);
        numbersRow = (LinearLayout) this.findViewById(R.id.row_numbers);
        ratesRow = (LinearLayout) this.findViewById(R.id.row_rates);
        transferRow = (LinearLayout) this.findViewById(R.id.row_transfer);
        offersText = (TextView) this.findViewById(R.id.offers);

        numbersRow.setVisibility(View.VISIBLE);
        numbersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), DidActivity.class));
            }
        });


        plansRow.setVisibility(View.VISIBLE);
        plansRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent plansIntent = new Intent(context, PlansFragmentActivity.class);
                startActivity(plansIntent);
            }
        });

        ratesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RatesActivity.class));
            }
        });

        transferRow.setVisibility(View.GONE);
        offersText.setVisibility(View.VISIBLE);
        webPaymentsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TopUpPopUp requests a balance refresh when it closes, so a web payment shows up
                // here through balanceListener.
                startActivity(new Intent(AccountFragmentActivity.this, TopUpPopUp.class));
            }
        });

        getMoreRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBonusGet(context);
            }
        });

        new RechargeAmountRequest(billingConnection.activity, billingConnection.activity).execute();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, so the bonus section stays hidden even though the listener keeps
        // filling its rows.
        bonusSection.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Presence is set while the screen is visible and cleared again in onStop and onDestroy.
        if (presenceHolder != null) {
            presenceHolder.setPresence(billingListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenceHolder != null) {
            presenceHolder.clearPresence();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate.
        if (balanceManager != null) {
            balanceManager.removeListener(balanceListener);
            balanceManager = null;
        }
        if (presenceHolder != null) {
            presenceHolder.clearPresence();
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        // Unknown ids fall through and return null.
        switch (dialogId) {
            case DIALOG_CANNOT_CONNECT_ID:
                dialog = buildErrorDialog(getString(R.string.billing_cannot_connect_title), getString(R.string.billing_cannot_connect_message, billingError));
                break;
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = buildErrorDialog(getString(R.string.billing_not_supported_title), getString(R.string.billing_not_supported_message));
                break;
            case DIALOG_ERROR:
                dialog = buildErrorDialog(getString(R.string.billing_not_supported_title), getString(R.string.regstate_default_error));
                break;
        }
        return dialog;
    }

    /**
     * Request code PurchaseTask uses to launch the buy intent; onActivityResult handles only
     * results carrying it.
     */
    public static final int RC_REQUEST = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only results of the purchase flow are handled; a cancelled flow may bring no data.
        if (requestCode == RC_REQUEST && data != null) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Any result code other than RESULT_OK leaves the purchase untouched.
            if (resultCode == RESULT_OK) {
                try {
                    // The purchase data is JSON; if it lacks a purchaseToken, getString throws
                    // before the thread starts, so neither finalization nor consumption happens.
                    JSONObject jo = new JSONObject(purchaseData);
                    String token = jo.getString("purchaseToken");
                    final String purchaseDataRaw = data.getStringExtra("INAPP_PURCHASE_DATA");

                    // finalizePurchase makes a synchronous network call, so it runs on its own
                    // thread; the list it returns is discarded here.
                    Thread actualThread = new Thread(new Runnable() {
                        public void run() {
                            finalizePurchase(purchaseDataRaw, signature);
                        }
                    });
                    actualThread.start();

                    // Called right after the thread starts, without waiting for the server to
                    // finish finalizing.
                    billingConnection.consumePurchase(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the purchase data and signature as the GooglePaymentFinalize request body and returns
     * the notification ids the server confirmed. Each returned value is a JSON string with status,
     * notificationId and orderId; status "0" counts as confirmed. For example, values with
     * statuses "0" (id a1) and "2" (id b2) yield ["a1"]. A failed request or null values yields an
     * empty list, and a JSON error stops the loop but keeps the ids gathered so far.
     */
    final List<String> finalizePurchase(String purchaseData, String signature) {
        List<String> deliveredNotificationIds = new ArrayList<String>();
        RechargeNoOpHandler rechargeNoOpHandler = new RechargeNoOpHandler(this, this);
        HttpAction httpAction = HttpAction.GooglePaymentFinalize;
        httpAction.setRequestBody(new String[]{purchaseData, signature});
        ActionResult actionResult = rechargeNoOpHandler.executeSync(httpAction);

        if (ResultStatus.OK.equals(actionResult.getStatus())) {
            String[] values = actionResult.getValues();
            if (values != null) {
                // The balance refresh is requested before the response is parsed and is also
                // requested on a failed request; it is skipped only when an OK result has null
                // values.
                balanceManager.handleAction(BalanceKeys.REFRESH);
                try {
                    for (String response : values) {
                        JSONObject reponseJson = new JSONObject(response);
                        String status = reponseJson.getString("status");
                        String notificationId = reponseJson.getString("notificationId");
                        String orderId = reponseJson.getString("orderId");

                        //Status 0 means confirmed purchase!
                        if ("0".equals(status)) {
                            deliveredNotificationIds.add(notificationId);
                            String.format("BillingService.FinalizeTransaction OK, will send notification to Google Checkout for product orderId:%s, notificationId:%s",
                                    orderId, notificationId);
                            Log2.debug();
                        } else {
                            // Failure entries must carry a message; without one, getString throws
                            // and the remaining entries are skipped.
                            String message = reponseJson.getString("message");
                            String.format("BillingService.FinalizeTransaction FAIL, product will not notify orderId:%s, notificationId:%s status:%s reason:%s",
                                    orderId, notificationId, status, message);
                            Log2.debug();
                        }
                    }
                } catch (JSONException e) {
                    Log2.warning("BillingService: problem with parsing response", e);
                }
            }
        } else {
            balanceManager.handleAction(BalanceKeys.REFRESH);
            Log2.warning();
        }
        return deliveredNotificationIds;
    }

    @Override
    public void onPause() {
        // Unbinding only when finishing keeps the billing connection through ordinary pauses, such
        // as while the purchase UI is on top.
        if (isFinishing() && billingConnection != null) {
            try {
                if (billingConnection.billingService != null) {
                    billingConnection.activity.unbindService(billingConnection.serviceConnection);
                }
            } catch (Exception e) {
                // An unbind failure is only printed, so closing the screen carries on.
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * The title is optional; because the dialog cannot be cancelled, OK is the only way out and it
     * closes the activity.
     */
    private Dialog buildErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setIcon(android.R.drawable.stat_sys_warning).setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountFragmentActivity.this.finish();
            }
        });
        return builder.create();
    }

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.account_title);
    }
}
