/*
 * Callback for message arrivals and for changes, either to one message type or to all messages.
 */
package com.jalvatra.messages;

public interface MessageListener {
	public void onMessageReceived(Message message);

	public void onMessagesChanged(int messageType);

	public void onMessagesChanged();
}
