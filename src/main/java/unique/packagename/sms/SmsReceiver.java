/*
 * Watches incoming SMS for an activation code. On SMS_RECEIVED, it rebuilds the messages from the
 * pdus extra and checks the first message's sender against a fixed suffix. For a matching sender,
 * it parses the code from the first body and broadcasts it.
 */
package unique.packagename.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.jalvatra.log.Log2;

import unique.packagename.activation.ActivationCodes;
import unique.packagename.activation.SmsActivationReceiver;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Suffix the sender must end with; a null value would accept every sender.
     */
    private String senderFilter = "Ocy";

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("SmsBroadcastReceiver: ").append(intent);
        Log2.info();
        String action = intent.getAction();

        // Broadcasts with any other action are ignored.
        if("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                Object[] four = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[four.length];
                for(int i = 0; i < four.length; i++) {
                    // Each pdu entry is a byte array holding one message part.
                    messages[i] = SmsMessage.createFromPdu((byte[]) four[i]);
                }

                if(messages.length > 0) {
                    // Only the first message's sender and body are used, so later parts of a
                    // multipart SMS are never read.
                    String sender = messages[0].getDisplayOriginatingAddress();
                    String.format("SmsBroadcastReceiver: Message recieved for number %s : %s", sender, messages[0].getMessageBody());
                    Log2.info();

                    // The sender is trimmed and then matched by suffix, so a display name that
                    // merely ends in the filter text also passes.
                    if(senderFilter == null || sender.trim().endsWith(senderFilter)) {
                        String.format("SmsBroadcastReceiver: Handling sms as activation code sms...");
                        Log2.info();
                        handleActivationSms(context, messages);
                    } else {
                        String.format("SmsBroadcastReceiver: Ignoring sms");
                        Log2.info();
                    }
                }
            }
        }
    }

    /**
     * Hands the activation code of the message on to the registration screen, which listens for
     * ACTIVATION_ACTION.
     */
    public void handleActivationSms(Context context, SmsMessage[] messages) {
        String code = ActivationCodes.parseActivationCode(messages[0].getMessageBody());
        // With no code found in the body, nothing is broadcast.
        if (code != null) {
            context.sendBroadcast(new Intent(SmsActivationReceiver.ACTIVATION_ACTION)
                    .putExtra(SmsActivationReceiver.EXTRA_ACTIVATION_CODE, code));
        }
    }
}
