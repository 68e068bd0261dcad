package unique.packagename.messages;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.log.Log2;

/**
 * Removes a typing entry from the TypingManager when its timeout expires and notifies the
 * listeners
 * 
 */
final class TypingTimeoutHandler extends Handler {
	TypingTimeoutHandler(TypingManager manager) {
		typingManager = manager;
	}

	final TypingManager typingManager;

	@Override
	public final void handleMessage(Message msg) {
		// Uses the entry's identity for removal; if stopTyping already removed it, the list is
		// unchanged but listeners are still notified.
		TypingEntry c = (TypingEntry) msg.obj;
		typingManager.typingEntries.remove(c);
		typingManager.notifyListeners();

		StringBuilder string = new StringBuilder("TypingManager: Removing message with id: ");
		string.append(msg.what);
		Log2.debug();
	}
}
