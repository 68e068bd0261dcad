/*
 * Turns message-waiting reports into voicemail updates. While voicemail is enabled in settings, a
 * non-exported broadcast receiver built around this manager is registered. A new account
 * subscribes it, and clearing the account unregisters it. parseMwi reads a report body, returns
 * the new-message count and tells listeners when waiting messages appear or clear.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.MwiHandler;
import com.jalvatra.sip.VoicemailStateListener;
import com.jalvatra.sip.SipAccount;

import unique.packagename.VippieApplication;

public final class MessageWaitingManager extends MwiHandler {
	Context context;
	private BroadcastReceiver mwiReceiver = new MwiReceiver(this);

	protected MessageWaitingManager(Context context) {
		this.context = context;
	}

	@Override
	protected void onAccountChanged(SipAccount newAccount) {
		super.onAccountChanged(newAccount);
		subscribe();
	}

	@Override
	public void subscribe() {
		if (VippieApplication.getSettings().isVoicemailEnabled()) {
			context.registerReceiver(mwiReceiver, new IntentFilter("com.northeastvoip.ocy.MWI"), Context.RECEIVER_NOT_EXPORTED);
		}
	}

	@Override
	protected void onAccountCleared() {
		super.onAccountCleared();
		unsubscribe();
	}

	@Override
	public void unsubscribe() {
		try {
			// Unregistering a receiver that was never registered, as when voicemail was disabled
			// at subscribe, throws; swallowing it lets unsubscribe run unconditionally.
			context.unregisterReceiver(mwiReceiver);
		} catch (Exception ignore) {
		}
	}

	// Parses an MWI message body; returns the number of new voice messages, or 0 when none are waiting.
	int parseMwi(final String txt) {
		final boolean wasActive = mwiActive;
		if (txt != null) {
			// Upper-casing makes header and value matching case-insensitive, so "Messages-Waiting:
			// yes" counts as YES.
			final String[] lines = txt.toUpperCase().split("\n");
			boolean voiceMessages = false;

			for (final String line : lines) {
				final int i = line.indexOf("MESSAGES-WAITING:");
				if (i >= 0) {
					final String v = line.substring(i + "MESSAGES-WAITING:".length()).trim();
					// Only an exact trimmed YES sets it true; a body without this header keeps the
					// previous value.
					messagesWaiting = (v.equals("YES"));
					continue;
				}
				final int j = line.indexOf("VOICE-MESSAGE:");
				if (j >= 0) {
					voiceMessages = parseVoiceMessageLine(j, line);
					continue;
				}
			}
			// A null body skips this, leaving mwiActive unchanged.
			mwiActive = messagesWaiting && voiceMessages;
		}
		new StringBuilder("MWI: mMessagesWaiting=").append(messagesWaiting).append(" mVoiceMessagesNew=").append(voiceMessagesNew)
				.append(" mVoiceMessagesOld=").append(voiceMessagesOld);
		Log2.debug();

		int returnValue = 0;
		if (mwiActive) {
			Log2.verbose();
			notified = false;
			// The count is the voiceMessagesNew field, which this method does not set directly.
			returnValue = voiceMessagesNew;
		}
		// A report that clears the waiting messages is a change too.
		if (mwiActive || wasActive) {
			for (final VoicemailStateListener l : listeners) {
				l.onVoicemailChanged();
			}
		}
		return returnValue;
	}

}
