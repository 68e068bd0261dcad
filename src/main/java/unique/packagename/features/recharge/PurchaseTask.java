/*
 * Starts a single in-app purchase. In the background it asks the server (GooglePaymentId) for a
 * transaction id, then on the UI thread it requests a buy intent for the product from the billing
 * service, passing that id as the developer payload. The intent is launched with RC_REQUEST, so
 * the result reaches AccountFragmentActivity.onActivityResult. The product identifier passes
 * through doInBackground unchanged, and if the server call fails, transactionId stays -1 and the
 * buy intent is still requested with "-1".
 */
package unique.packagename.features.recharge;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.jalvatra.log.Log2;

import unique.packagename.net.ActionResult;
import unique.packagename.net.HttpAction;
import unique.packagename.net.ResultStatus;

public final class PurchaseTask extends AsyncTask<String, Void, String> {

    final AccountFragmentActivity activity;
    /**
     * Remains -1 until the server returns an id; it is sent as a decimal string.
     */
    long transactionId = -1;

    protected PurchaseTask(AccountFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        String productIdentifier = params[0];
        try {
            BillingNoOpHandler requestHandler = new BillingNoOpHandler(activity.billingConnection, activity.billingConnection.activity);
            ActionResult actionResult = requestHandler.executeSync(HttpAction.GooglePaymentId);
            if (ResultStatus.OK.equals(actionResult.getStatus())) {
                String[] values = actionResult.getValues();

                // Exactly one value is accepted; anything else is treated like a failed request.
                if (values != null && values.length == 1) {
                    String strTransactionId = values[0];
                    long parsedTransactionId = Long.parseLong(strTransactionId);

                    String.format("BillingService.GetPurchaseInformation Received unique transactionId: %d from remote server",
                            parsedTransactionId);
                    Log2.debug();
                    transactionId = parsedTransactionId;
                } else {
                    Log2.warning();
                    // Thrown only to reach the shared catch below; the task still returns the
                    // product id, so the buy flow is attempted anyway.
                    throw new RemoteException();
                }
            } else {
                Log2.warning();
                throw new RemoteException();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return productIdentifier;
    }

    @Override
    protected void onPostExecute(String productIdentifier) {
        super.onPostExecute(productIdentifier);

        Bundle buyIntentBundle;
        try {
            // Billing API version 3 with product type "inapp"; any failure here, such as an
            // unbound service or a missing BUY_INTENT, is caught and printed and no purchase UI
            // opens.
            buyIntentBundle = activity.billingConnection.billingService.getBuyIntent(3, activity.getPackageName(), productIdentifier, "inapp", "" + transactionId);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            IntentSender intentSenderBuy = pendingIntent.getIntentSender();
            // Zero flag mask, flag values and extra flags for the intent sender.
            Integer zero = 0;
            activity.startIntentSenderForResult(intentSenderBuy, AccountFragmentActivity.RC_REQUEST, new Intent(), zero, zero, zero);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
