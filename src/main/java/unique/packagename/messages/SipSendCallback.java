/*
 * Callback that records the enqueue flag in load and dispatches the text. On the first text result
 * it calls loadThreadAsync with that text and the recorded flag; a second text result is only
 * logged.
 */
package unique.packagename.messages;

import com.jalvatra.log.Log2;

final class SipSendCallback implements MessageTextListener {
	private final SipMessageSender sender;
	private boolean sending;
	
	SipSendCallback(BaseMessagesFragment fragment) {
		this.fragment = fragment;
		sender = new SipMessageSender();
	}
	
	public final synchronized void load(String msg, boolean enqueue) {
		// The flag is kept in a field because onFirstText needs it after dispatch.
		this.sending = enqueue;
		SipMessageSender.dispatch(msg, this);
	}

	@Override
	public final void onFirstText(String body) {
		Log2.debug();
		fragment.loadThreadAsync(body, sending);
	}

	@Override
	public final void onSecondText(String body) {
		Log2.error();
	}

	private final BaseMessagesFragment fragment;
}
