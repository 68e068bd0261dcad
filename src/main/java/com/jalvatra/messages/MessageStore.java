package com.jalvatra.messages;

import java.util.Vector;

import org.json.JSONArray;

import com.jalvatra.account.Account2;

/**
 * Storage for messages and threads, keyed by message type and address. Vectors are returned
 * throughout.
 */
public interface MessageStore {
	public void addMessage(Message message);

	public void saveMessage(Message message);

	public void removeMessage(Message message);

	public boolean containsMessage(Message message);

	/**
	 * Returns the stored message. isSent sets the initial sent state.
	 */
	public Message insertMessage(Message message, boolean isSent);

	public void setSent(Message message, boolean isSent);

	public Vector<Message> getMessages(int messageType, String address);

	/**
	 * load methods read from storage, while get methods may return held data.
	 */
	public Vector<Message> loadMessages(int messageType, String address);

	public Message getMessage(long id);

	/**
	 * Returns messages whose status matches any of the given values.
	 */
	public Vector<Message> getMessagesWithStatus(int messageType, String address, int... statuses);

	public int getUnreadCount(long threadId);

	public Vector<MessageThread> getThreads(int messageType);

	public Vector<MessageThread> loadThreads(int messageType);

	public Vector<Message> getMessagesByApiIds(int messageType, JSONArray apiMessageIds);

	public int countMessages(Account2 account);

	public void sendQueuedMessage(String rawMessage);

	public void clear();

	public void close();

	/**
	 * Listeners receive single-message, change and refresh events.
	 */
	public void addListener(MessageListener messageListener);

	public void removeListener(MessageListener messageListener);

	public void refresh();

	public Vector<Message> getAllMessages();

	public void deleteMessage(int messageType, long id);

	public void updateMessage(int messageType, Message message);

	public void deleteThread(int messageType, MessageThread thread);

	public void markAsRead(String address, boolean shouldNotify);

	public void sendMessage(String address);

	public void markThreadRead(MessageThread thread, boolean skipInternal);
}
