package com.jalvatra.sip;

/** Fetches the messages of a group chat that a push told about. */
public interface MessageSyncCallback {

	void syncGroupMessages(String login, String groupId);
}
