/*
 * Holder with final fields pairing a text with an ids array that is stored as given, not copied.
 */
package com.jalvatra.messages;

public final class MessageTextAndIds {
	public final String text;
	public final String ids[];

	public MessageTextAndIds(String text, String[] ids) {
		this.text = text;
		this.ids = ids;
	}
}
