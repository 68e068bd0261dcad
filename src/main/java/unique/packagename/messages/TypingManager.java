/*
 * Keeps the list of users currently typing, driven by SIP INFO bodies. onSipInfo extracts
 * typing_state and an optional group_id. startTyping then adds or refreshes an entry and schedules
 * its removal on TypingTimeoutHandler 13 seconds later, while stopTyping removes the entry and
 * cancels that removal. Every start or stop, even one for an unknown entry, notifies all listeners
 * with the shared typingEntries list.
 */
package unique.packagename.messages;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.sip.SipMessageListener;

/**
 * TypingManager class handles typing notifications and keeps the list of addresses that are typing
 * at the moment. An entry is removed 13 seconds after its last start notification or when a stop
 * notification from that address is received
 * 
 */
public final class TypingManager implements SipMessageListener {
	public TypingManager() {
		Log2.debug();
	}

	ArrayList<TypingEntry> typingEntries = new ArrayList<TypingEntry>();

	@Override
	public final void onSipInfo(SipUri fromAddress, String message) {
		Log2.debug();

		try {
			// 14 is the length of the opening typing_state tag, so the text between the tags is
			// taken. A missing tag throws, and the exception is logged below.
			String typingState = message.substring(message.indexOf("<typing_state>") + 14, message.indexOf("</typing_state>"));
			// Bodies without a group_id use the key "-1", so all such entries for a user share one
			// key.
			String groupId = "-1";
			if (message.contains("<group_id>"))
				groupId = message.substring(message.indexOf("<group_id>") + 10, message.indexOf("</group_id>"));

			// Any state other than exactly "start" is handled as a stop.
			if ("start".equals(typingState))
				startTyping(fromAddress, groupId);
			else
				stopTyping(fromAddress, groupId);
		} catch (Exception ex) {
			Log2.warning("TypingManager: ", ex);
		}
	}

	private void startTyping(SipUri fromAddress, String groupId) {
		String address = fromAddress.user;
		TypingEntry entry = findEntry(address, groupId);

		// A new entry gets a random id that serves as its Handler message code. A refreshed entry
		// keeps its id so that removeMessages cancels its earlier timeout.
		int messageId = mRandom.nextInt();
		if (entry != null) {
			messageId = entry.messageId;
			Log2.debug();
		} else {
			entry = new TypingEntry(address, groupId, messageId);
			typingEntries.add(entry);
			Log2.debug();
		}

		Message msg = handler.obtainMessage();
		msg.obj = entry;
		msg.what = messageId;

		// Removing first restarts the window. A start at 0 s and another at 10 s move the removal
		// to 23 s.
		handler.removeMessages(messageId);
		handler.sendMessageDelayed(msg, 13 * 1000l);

		notifyListeners();
	}

	private void stopTyping(SipUri fromAddress, String groupId) {
		String address = fromAddress.user;
		TypingEntry entry = findEntry(address, groupId);

		if (entry != null) {
			typingEntries.remove(entry);
			handler.removeMessages(entry.messageId);
		}

		notifyListeners();
	}

	private TypingEntry findEntry(String address, String groupId) {
		// An entry matches only when both the SIP user part and the group id are equal.
		for(TypingEntry el : typingEntries)
			if (el.address.equals(address))
				if (el.groupId.equals(groupId))
					return el;
		return null;
	}

	final void notifyListeners() {
		Log2.debug();
		// Listeners receive the live list itself, not a copy, so later additions and removals show
		// through it.
		for (TypingListener listener : listeners)
			listener.onTypingChanged(typingEntries);
	}

	public final void addListener(TypingListener listener) {
		listeners.add(listener);
	}

	public final void removeListener(TypingListener listener) {
		listeners.remove(listener);
	}

	private Random mRandom = new Random();

	/**
	 * The Handler binds to the Looper of the thread that constructs this manager, and the timeouts
	 * run on that thread.
	 */
	private Handler handler = new TypingTimeoutHandler(this);
	/**
	 * CopyOnWriteArraySet lets listeners be added or removed while notifyListeners is iterating.
	 */
	private CopyOnWriteArraySet<TypingListener> listeners = new CopyOnWriteArraySet<TypingListener>();
}
