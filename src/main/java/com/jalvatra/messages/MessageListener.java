package com.jalvatra.messages;

/**
 * Callbacks from a MessageStore.
 */
public interface MessageListener {
	public void onMessage(Message message);

	/**
	 * messageType tells which list changed.
	 */
	public void onMessagesChanged(int messageType);

	public void onRefresh();
}
