/*
 * Extends Message for group chats with a group id, a sender kind and a sort order, adding these to
 * the copy and parcel paths. Its public constructor passes type 2, which
 * MessageThread.isGroupThread treats as a group thread. Static factories build received, outgoing
 * and placeholder messages, all with id -1, setting the direction bit in status to match.
 */
package com.jalvatra.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import unique.packagename.sip.GroupMessageType;

public class GroupChatMessage extends Message implements Parcelable {

	public GroupMessageType sender;

	public long sortOrder = 0;

	public long groupId;

	@Override
	public final Message copyMessage() {
		// Returns a separate instance with equal field values, but the Date and other referenced
		// objects are shared, not duplicated.
		return this.copy();
	}

	@Override
	public Object clone() {
		return this.copy();
	}

	public GroupChatMessage(long id, long groupId, GroupMessageType sender,
			String address, String login, String body, Date date, int status,
			String path, int attachmentType, String confirmationId,
			String rawBody, boolean archived, boolean starred,
			boolean forwarded, String apiAttachmentId, long sortOrder) {
		super(id, 2, address, login, body, date,
				status, path, attachmentType, confirmationId, rawBody,
				archived, starred, forwarded, apiAttachmentId);

		this.sender = sender;
		this.groupId = groupId;
		this.sortOrder = sortOrder;
	}

	/**
	 * Reads the Message fields first, then sortOrder, sender and groupId; writeToParcel must write
	 * them in exactly this order.
	 */
	protected GroupChatMessage(Parcel in) {
		super(in);
		this.sortOrder = in.readLong();
		this.sender = (GroupMessageType) in
				.readValue(GroupMessageType.class.getClassLoader());
		this.groupId = in.readLong();
	}

	public static final Parcelable.Creator<GroupChatMessage> CREATOR = new Parcelable.Creator<GroupChatMessage>() {
		@Override
		public final GroupChatMessage createFromParcel(Parcel parcel) {
			return new GroupChatMessage(parcel);
		}

		@Override
		public final GroupChatMessage[] newArray(int size) {
			return new GroupChatMessage[size];
		}
	};

	private GroupChatMessage(GroupChatMessage other) {
		super(other);

		this.sender = other.sender;
		this.groupId = other.groupId;
		this.sortOrder = other.sortOrder;
	}

	@Override
	public final boolean isUnsent() {
		// Replaces Message's attachment-based test, so here only the sender kind decides.
		return this.sender == GroupMessageType.MESSAGE;
	}

	public static Message createReceived(final GroupMessageType sender,
			final long groupId, final String address, final String login,
			final String body, final Date date, final int attachmentType,
			final String rawBody, final long sortOrder) {
		// Status 0 clears bit 1, so received messages count as incoming.
		return new GroupChatMessage(-1, groupId, sender, address, login, body,
				date, 0, "", attachmentType, "", rawBody, false, false, false,
				"", sortOrder);
	}

	public static Message createOutgoing(final GroupMessageType sender,
			final long groupId, final String body, final Date date,
			final String path, final int attachmentType,
			final String confirmationId, final String rawBody,
			boolean isForwarded) {
		// Status 1 sets the direction bit, so isOutgoing returns true; address and login are empty
		// and sortOrder is fixed at 0.
		return new GroupChatMessage(-1, groupId, sender, "", "", body, date, 1,
				path, attachmentType, confirmationId, rawBody, false, false,
				isForwarded, "", 0);
	}

	public static Message createEmpty(long groupId) {
		Date d = new Date(System.currentTimeMillis());
		// An outgoing placeholder dated now, with an empty body and attachment type -1; its id of
		// -1 makes getMessageId fall back to the empty body's hash.
		return new GroupChatMessage(-1, groupId, GroupMessageType.EMPTY_FAKE,
				"", "", "", d, 1, "", -1, "", "", false, false, false, "", 0);
	}

	private GroupChatMessage copy() {
		return new GroupChatMessage(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(sortOrder);
		dest.writeValue(sender);
		dest.writeLong(groupId);
	}

}
