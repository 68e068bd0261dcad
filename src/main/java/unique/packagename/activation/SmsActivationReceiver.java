package unique.packagename.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Takes the activation code from an incoming SMS sent under the app's tag and passes it on as an
 * ACTIVATION_ACTION broadcast.
 */
public final class SmsActivationReceiver extends BroadcastReceiver {

	public static final String ACTIVATION_ACTION = "unique.packagename.activation.ACTIVATION_CODE";
	public static final String EXTRA_ACTIVATION_CODE = "activation_code";

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null)
			return;
		for (SmsMessage message : messages) {
			String address = message == null ? null : message.getOriginatingAddress();
			if (address == null || !address.endsWith("Ocy"))
				continue;
			String code = ActivationCodes.parseActivationCode(message.getMessageBody());
			if (code != null) {
				context.sendBroadcast(new Intent(ACTIVATION_ACTION).putExtra(EXTRA_ACTIVATION_CODE, code));
				return;
			}
		}
	}
}
