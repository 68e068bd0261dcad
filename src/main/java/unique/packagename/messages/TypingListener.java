package unique.packagename.messages;

import java.util.ArrayList;

/**
 * This interface is designed to implement an object that may be notified when the list of typing
 * entries changes
 * 
 */
public interface TypingListener {
	/**
	 * Receives the full current list after every change; it is empty when nobody is typing.
	 */
	public void onTypingChanged(ArrayList<TypingEntry> typingEntries);
}
