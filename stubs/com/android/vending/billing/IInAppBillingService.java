/*
 * Stand-in for Google Play's in-app billing v3 service (IInAppBillingService AIDL), which is not to
 * be had here. It answers unpaid: nothing is owned and a buy flow is refused, unless a test's own
 * call to Stub.addPurchase sets a purchase.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService extends IInterface {

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** the service object: purchases are kept here until consumed */
	class Stub extends Binder implements IInAppBillingService {

		/** RESULT_OK, BILLING_UNAVAILABLE, ITEM_NOT_OWNED */
		static final int OK = 0, UNAVAILABLE = 3, NOT_OWNED = 8;

		private static final ArrayList<String> purchaseData = new ArrayList<String>();
		private static final ArrayList<String> signatures = new ArrayList<String>();

		/** only for a test: the store reports this purchase as owned until it is consumed */
		public static synchronized void addPurchase(String data, String signature) {
			purchaseData.add(data);
			signatures.add(signature);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			// A binder that is not the service itself gives null in this stub, whereas the
			// generated AIDL stub wraps a remote binder in a proxy.
			return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle owned = new Bundle();
			owned.putInt("RESPONSE_CODE", OK);
			// Unlike Play, no INAPP_PURCHASE_ITEM_LIST of SKUs is returned here, and the type
			// argument is ignored.
			owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
			owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
			return owned;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle refused = new Bundle();
			refused.putInt("RESPONSE_CODE", UNAVAILABLE);
			return refused;
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			for (int i = 0; i < purchaseData.size(); i++) {
				JSONObject data;
				try {
					data = new JSONObject(purchaseData.get(i));
				} catch (JSONException e) {
					continue;
				}
				if (purchaseToken.equals(data.optString("purchaseToken"))) {
					purchaseData.remove(i);
					signatures.remove(i);
					return OK;
				}
			}
			return NOT_OWNED;
		}
	}
}
