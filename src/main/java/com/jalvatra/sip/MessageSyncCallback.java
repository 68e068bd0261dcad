/*
 * Callbacks that fetch pending messages for one login, optionally per group.
 */
package com.jalvatra.sip;

/** Fetches the messages that a push told about, of one sender or of a group chat. */
public interface MessageSyncCallback {

	void syncMessages(String login);

	void syncGroupMessages(String login, String groupId);
}
