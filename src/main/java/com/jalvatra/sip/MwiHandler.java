/*
 * Holds one account's message-waiting state for subclasses that subscribe and parse notices: the
 * waiting flag, the new and old voicemail counts, and the listeners. Clearing the account zeroes
 * the counts and flags, so the next account starts empty.
 */
package com.jalvatra.sip;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the message-waiting helper (RFC 3842): keeps the counts of the last notice and the
 * listeners.
 */
public abstract class MwiHandler {

	protected SipAccount account;
	protected boolean messagesWaiting;
	protected int voiceMessagesNew;
	protected int voiceMessagesOld;
	protected boolean mwiActive;
	protected boolean notified;
	protected final CopyOnWriteArraySet<VoicemailStateListener> listeners = new CopyOnWriteArraySet<VoicemailStateListener>();

	public void addListener(VoicemailStateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(VoicemailStateListener listener) {
		listeners.remove(listener);
	}

	public abstract void subscribe();

	public abstract void unsubscribe();

	protected void onAccountChanged(SipAccount newAccount) {
		account = newAccount;
	}

	protected void onAccountCleared() {
		account = null;
		messagesWaiting = false;
		mwiActive = false;
		voiceMessagesNew = 0;
		voiceMessagesOld = 0;
	}

	/**
	 * Reads "Voice-Message: new/old (urgent new/urgent old)" from index of the line; true when
	 * new messages wait.
	 */
	protected boolean parseVoiceMessageLine(int index, String line) {
		// index is where the header name starts in line, so skipping its 14 characters leaves text
		// such as "2/8 (0/2)". That text is cut at the first space to "2/8", which gives 2 new and
		// 8 old messages.
		String value = line.substring(index + "VOICE-MESSAGE:".length()).trim();
		int space = value.indexOf(' ');
		if (space >= 0) {
			value = value.substring(0, space);
		}
		int slash = value.indexOf('/');
		try {
			if (slash >= 0) {
				voiceMessagesNew = Integer.parseInt(value.substring(0, slash).trim());
				voiceMessagesOld = Integer.parseInt(value.substring(slash + 1).trim());
			} else {
				voiceMessagesNew = Integer.parseInt(value);
				voiceMessagesOld = 0;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return voiceMessagesNew > 0;
	}
}
