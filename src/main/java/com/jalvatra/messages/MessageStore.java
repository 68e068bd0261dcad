/*
 * Declares the message store contract. It covers listener registration, saving, updating and
 * fetching single messages, and queries by message type and address. It also covers thread lists
 * split into active and archived, and flags for confirmation, reading and starring.
 * MessageListener is the callback type it registers, and MessageThread is the unit its thread
 * operations take and return.
 */
package com.jalvatra.messages;

import java.util.Vector;

import org.json.JSONArray;

import com.jalvatra.account.Account2;

public interface MessageStore {
	public void addListener(MessageListener messageListener);

	public void removeListener(MessageListener messageListener);

	/**
	 * Returns the stored message. isPending keeps it until its send is confirmed.
	 */
	public Message saveMessage(Message message, boolean isPending);

	public void updateMessage(Message message);

	public Message getMessage(long id);

	public Vector<Message> getMessages(int messageType, String address);

	public Vector<Message> parseMessages(int messageType, JSONArray logins);

	public Vector<Message> getAllMessages();

	public void clearAll();

	public void deleteMessage(int messageType, long id);

	public void deleteThread(int messageType, MessageThread thread);

	/**
	 * Overload of deleteThread that takes a Message instead of a MessageThread.
	 */
	public void deleteThread(int messageType, Message message);

	public Vector<MessageThread> getEntries(int messageType);

	public Vector<MessageThread> getArchivedEntries(int messageType);

	public boolean isSendPending(Message message);

	public void setConfirmed(String id, boolean confirmed);

	public void markRead(String id);

	public void removeByKey(String id);

	public void markReadAndRemove(Message message);

	public void markReadOnly(Message message);

	public void updateEntry(MessageThread thread, boolean archived);

	public void archiveAll();

	public void refreshList();

	public void setStarred(Message message, boolean starred);

	public int countStarredForContact(Account2 account);

	public int countStarredForId(long chatId);

	public Vector<Message> searchFirstBatch(int messageType, String address);

	/**
	 * attachmentTypes is varargs, so callers may pass zero or more types.
	 */
	public Vector<Message> findMessages(int messageType, String address, int... attachmentTypes);
}
