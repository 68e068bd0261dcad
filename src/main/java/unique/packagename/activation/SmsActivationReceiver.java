/*
 * Adds only the broadcast action and extra key for the activation code; receivers must match this
 * action and read the code under EXTRA_ACTIVATION_CODE.
 */
package unique.packagename.activation;

import unique.packagename.sms.SmsReceiver;

/**
 * The SMS receiver the registration screen registers while it waits for the code: SmsReceiver
 * passes the code of a message sent under the app's tag on as an ACTIVATION_ACTION broadcast.
 */
public final class SmsActivationReceiver extends SmsReceiver {

	public static final String ACTIVATION_ACTION = "unique.packagename.activation.ACTIVATION_CODE";
	public static final String EXTRA_ACTIVATION_CODE = "activation_code";
}
