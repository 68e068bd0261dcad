/*
 * Groups the messages of one conversation and takes its label from the newest message's address.
 * When the contact is an Account2, the label is resolved through it. displayAddress is computed in
 * the constructor and again in setContact, so getDisplayName reflects the contact last set. Type 2
 * marks a group thread.
 */
package com.jalvatra.messages;

import android.content.Context;

import com.northeastvoip.ocy.R;

import java.util.Vector;

import unique.packagename.VippieApplication;
import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;

public class MessageThread {
	// contact is either a string or an Account2
	public Vector<Message> messages;
	public Object contact;
	public String contactName;
	public String groupName;
	public int type;
	/**
	 * Null until countUnread first runs.
	 */
	public Boolean hasUnread;

	private String displayAddress;

	public final Message getLastMessage() {
		if (this.messages != null) {
			// An empty vector makes get(-1) throw, so callers need at least one message or a null
			// vector.
			return this.messages.get(this.messages.size() - 1);
		} else {
			return null;
		}
	}

	public MessageThread(Vector<Message> messages, int type, String groupName) {
		this.messages = messages;
		this.type = type;

		if (messages != null && messages.size() > 0) {
			Message m = this.messages.get(this.messages.size() - 1);
			this.contactName = m.address;
		} else {
			// Null or empty input gives the literal label Error.
			this.contactName = "Error";
		}

		// contact is still null here, so this equals contactName until setContact is called.
		displayAddress = resolveAddress();

		this.groupName = groupName;
	}

	public final void setContact(Object contact) {
		this.contact = contact;
		this.displayAddress = resolveAddress();
	}

	/**
	 * Counts every incoming message (bit 1 clear) that is not confirmed, and sets
	 * hasUnread as a side effect. Throws when messages is null.
	 */
	public final int countUnread() {
		boolean stillUnread = false;
		int unreadThreadCnt = 0;

		for (int i = messages.size() - 1; i >= 0; --i) {
			Message m = messages.get(i);
			if (m.getDirection() == 0
					&& m.isConfirmed() == false) {
				stillUnread = true;
				++unreadThreadCnt;
			}
		}

		this.hasUnread = stillUnread;

		return unreadThreadCnt;
	}

	private String resolveAddress() {
		String addr;

		if (contact instanceof Account2) {
			Account2 account = (Account2) contact;
			new StringBuilder("Messages list adapter, mContact: ")
					.append(this.contactName);
			Log2.debug();
			addr = VippieApplication.resolveDisplayName(account, this.contactName);
		} else {
			addr = this.contactName;
		}

		return addr;
	}

	public String getDisplayName(Context ctx) {
		String display = this.displayAddress;

		if (display
				.equals(VippieApplication.getSettings().getUsername())) {
			display = ctx.getString(R.string.messages_me);
		}

		return display;
	}

	public final boolean isInternal() {
		Message lastMessage = this.getLastMessage();
		// Only the newest message's login is checked; an empty thread or a null login throws.
		return lastMessage.login.startsWith("int");
	}

	public final boolean isGroupThread() {
		// Matches the type GroupChatMessage passes to Message.
		return this.type == 2;
	}
}
