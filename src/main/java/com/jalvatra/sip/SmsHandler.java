/*
 * Base for the account's SMS helper: while bound, it sits in the account's listener set and turns
 * real registration changes into RegistrationInfo callbacks for subclasses. Commands go out as
 * plain-text SIP MESSAGEs to the configured server.
 */
package com.jalvatra.sip;

import unique.packagename.VippieApplication;
import unique.packagename.service.SipService;

/**
 * Base of the SMS helper: follows the registration of the account and sends commands to the
 * account's server as SIP MESSAGEs.
 */
public abstract class SmsHandler implements SipListener {

	protected SipAccount account;

	protected void onAccountChanged(SipAccount newAccount) {
		account = newAccount;
		newAccount.addListener(this);
	}

	protected void onAccountCleared() {
		if (account != null) {
			account.removeListener(this);
		}
		account = null;
	}

	protected void onRegistrationChanged(RegistrationInfo registration) {
	}

	@Override
	public void onRegistrationStateChanged(int state, int previousState) {
		// A repeated report of the same state is dropped; for example, 200 after 0 yields a
		// RegistrationInfo with code 200 and state 1.
		if (state != previousState) {
			onRegistrationChanged(new RegistrationInfo(state));
		}
	}

	/** Sends a command to the server of the account. */
	public void sendCommand(String command) throws SipException {
		String server = VippieApplication.getSettings().getSipServer();
		// The empty user makes the address format as "sip:" plus the server, and a false result
		// from sendMessage becomes a SipException.
		if (!SipService.sendMessage(command, SipUri.create("", server, null, ""), "text/plain", null)) {
			throw new SipException("command not sent");
		}
	}

	/** Subscribes to the message-waiting notices of the account. */
	protected void subscribe() {
		if (account != null) {
			account.getVoicemailSubscription().subscribe();
		}
	}
}
