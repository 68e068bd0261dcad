/*
 * Fetches stored SMS by sending a SIPLINK text command through the inherited SmsHandler. This
 * happens on the first registration per account and whenever the registration state is 1, and
 * voicemail is subscribed at the same point when it is enabled.
 */
package unique.packagename.sip;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.MessageSyncCallback;
import com.jalvatra.sip.RegistrationInfo;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SmsHandler;

import unique.packagename.VippieApplication;

public final class SipSmsManager extends SmsHandler implements MessageSyncCallback {
	private boolean smsFetched;

	@Override
	protected void onAccountChanged(SipAccount newAccount) {
		super.onAccountChanged(newAccount);
	}

	@Override
	protected void onAccountCleared() {
		// Resetting the flag makes the next account fetch its messages on its first registration.
		smsFetched = false;
		super.onAccountCleared();
	}

	@Override
	protected void onRegistrationChanged(RegistrationInfo registration) {
		if (!smsFetched || registration.state == 1) {
			// Separate try blocks keep a failed SMS command from skipping the voicemail subscribe.
			try {
				Log2.debug();
				super.sendCommand("SIPLINK_COMMAND : Get SMS messages\r\n");
			} catch (Exception e) {
				Log2.info(e);
			}
			try {
				Log2.debug();
				if (VippieApplication.getSettings().isVoicemailEnabled()) {
					subscribe();
				}
			} catch (Exception e) {
				Log2.info(e);
			}
		}
		smsFetched = true;
		super.onRegistrationChanged(registration);
	}

	/** Asks the server again for the stored messages a push told about; group messages come the same way. */
	@Override
	public void syncMessages(String login) {
		try {
			super.sendCommand("SIPLINK_COMMAND : Get SMS messages\r\n");
		} catch (Exception e) {
			Log2.info(e);
		}
	}

	@Override
	public void syncGroupMessages(String login, String groupId) {
		syncMessages(login);
	}
}
