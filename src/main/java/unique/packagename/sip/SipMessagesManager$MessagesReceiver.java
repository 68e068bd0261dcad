package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.MessageDispatcher;
import com.jalvatra.sip.SipMessage;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;

public class SipMessagesManager$MessagesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.northeastvoip.ocy.MESSAGE_RECEIVED".equals(action)) {

            String from = intent.getStringExtra("EXTRA_MESSAGE_FROM");
            String contentType = intent.getStringExtra("EXTRA_CONTENT_TYPE");
            String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");
            String messageId = intent.getStringExtra("EXTRA_MESSAGE_ID");
            String msg = "form=" + from + " content-type: " + contentType + " body: " + body + " messageId=" + messageId;
            Log2.info();

            if (body != null) {
                SipMessage sipMessage = new SipMessage(contentType,
                        SipUri.parse(from), messageId, body);

                MessageDispatcher.dispatch(VippieApplication.getSipManager(), sipMessage);

                // Incoming message could also be a voicemail
                VippieApplication.getVoicemail().handleMessage(body);

            } else {
                Log2.error();
            }
        }

        if ("com.northeastvoip.ocy.MESSAGE_SEND_STATUS".equals(action)) {
            intent.getStringExtra("EXTRA_MESSAGE_TO");
            String confirmationId = intent.getStringExtra("EXTRA_MESSAGE_CONFIRMATION_ID");
            int status = intent.getIntExtra("EXTRA_STATUS", -1);

            MessageStore store = VippieApplication.getMessageDirectory();
            if (status < 200 || status >= 300) {
                // Failed
                store.setConfirmed(confirmationId, false);
                Log2.debug();
            } else {
                store.setConfirmed(confirmationId, true);
                Log2.debug();
            }
        }

        if ("com.northeastvoip.ocy.SIP_INFO_MSG".equals(action)) {
            String rawBody = intent.getStringExtra("EXTRA_SIP_INFO_BODY");
            SipUri uri = SipUri.parse(intent.getStringExtra("EXTRA_URI"));
            String body = SipMessagesManager.extractSipInfo(rawBody);

            if(!"".equals(body)){
                SipMessagesManager sipMessagesManager = VippieApplication.getSipManager().getMessagesManager();
                sipMessagesManager.onSipInfo(uri, body);
            }
        }
    }
}
