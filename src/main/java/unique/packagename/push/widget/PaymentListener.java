/*
 * Callback that PushPaymentRequiredContent invokes when its top-up button is clicked.
 */
package unique.packagename.push.widget;

public interface PaymentListener {

	void onTopUp();
}
