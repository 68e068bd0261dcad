/*
 * Callback that resends a stored message. handle keeps the message and dispatches with the
 * contact's address. onFirstText builds the body from confirmationId followed by the stored body
 * and passes it to resendText with the original message id, but only when the SIP manager is
 * registered; otherwise it shows the registration error toast. onSecondText only logs an error.
 */
package unique.packagename.messages;

import android.widget.Toast;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;

import unique.packagename.VippieApplication;

final class ResendCallback implements MessageTextListener {
	private final SipMessageSender sender;
	
	ResendCallback(BaseMessagesFragment fragment) {
		this.fragment = fragment;
		sender = new SipMessageSender();
	}
	
	public final synchronized void handle(Message message) {
		this.message = message;
		SipMessageSender.dispatch(fragment.contactAddress, this);
	}

	@Override
	public final void onFirstText(String body) {
		String body2 = message.body;
		String messageId = message.getMessageId();
		// The incoming body argument is overwritten here, so only the stored message's fields
		// reach resendText.
		body = message.confirmationId + body2;
		if(!VippieApplication.getSipManager().isRegistered()) {
			String s2 = fragment.getResources().getString(R.string.regstate_default_error);
			Toast.makeText(fragment.getActivity(), s2, Toast.LENGTH_LONG).show();
		} else {
			String.format("Resending SIP message %s", body);
			Log2.verbose();
			fragment.resendText(body, messageId);
			String.format("SIP message resent: %b", Boolean.valueOf(false));
			Log2.verbose();
		}
	}

	@Override
	public final void onSecondText(String body) {
		Log2.error();
	}

	private final BaseMessagesFragment fragment;
	private Message message;
}
