/*
 * Connects to the Play in-app billing service and, once connected, replays every purchase the
 * account still owns. The constructor only builds the ServiceConnection, so billingService stays
 * null until onServiceConnected runs and returns to null on disconnect. For each owned purchase
 * the activity finalizes it on one background thread while its token is consumed on another, so
 * the two run in no fixed order. consumePurchase depends on billingService having been set by that
 * connection.
 */
package unique.packagename.features.recharge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A helper class for the in app billing system.
 *
 */
public final class BillingHelper {
    /**
     * The activity reference.
     */
    final AccountFragmentActivity activity;

    /**
     * The billing service connection.
     */
    ServiceConnection serviceConnection;

    /**
     * The billing service reference.
     */
    public IInAppBillingService billingService;

    /**
     * Default constructor for a billing helper.
     *
     * @param activity the activity reference.
     */
    public BillingHelper(AccountFragmentActivity activity) {
        this.activity = activity;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The field is set before getPurchases so the consume threads started below find a
                // bound service.
                billingService = IInAppBillingService.Stub.asInterface(service);
                final BillingHelper this2 = BillingHelper.this;
                try {
                    // Asks billing API version 3 for owned "inapp" items with a null continuation
                    // token, so only the first page of results is read.
                    Bundle ownedItems = this2.billingService.getPurchases(3, this2.activity.getPackageName(),
                            "inapp", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    // 0 means the request succeeded
                    if (response == 0) {
                        ArrayList<String> ownedData = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> ownedSignature = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        // Data and signature lists are read by the same index: the i-th signature
                        // belongs to the i-th purchase.
                        for (int i = 0; i < ownedData.size(); ++i) {
                            final String inAppPurchaseData = ownedData.get(i);
                            final String inAppDataSignature = ownedSignature.get(i);

                            // Finalizing runs off the connection callback thread; the loop's final
                            // locals are captured for the thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    this2.activity.finalizePurchase(inAppPurchaseData, inAppDataSignature);
                                }
                            }).start();
                            // If the purchase data is not valid JSON or lacks purchaseToken, the
                            // exception leaves the loop and the remaining purchases are not
                            // processed.
                            this2.consumePurchase(new JSONObject(inAppPurchaseData).getString("purchaseToken"));
                        }
                    }
                } catch (final Exception e) {
                    // Any failure, including a missing list in the bundle, is only printed.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Verify purchase.
     */
    public final void verifyPurchase(String purchase) {
        new PurchaseTask(this.activity).execute(new String[]{purchase});
    }

    /**
     * Consume purchase
     *
     * @param purchaseToken the purchase token.
     */
    public final void consumePurchase(final String purchaseToken) {
        // The service call runs on its own thread, so the caller is not held up; exceptions are
        // printed.
        final Thread thread = new Thread() {
            public void run() {
                try {
                    billingService.consumePurchase(3, activity.getPackageName(), purchaseToken);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
