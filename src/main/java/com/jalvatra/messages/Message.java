/*
 * Base chat message model that can be passed between Android components as a Parcelable. The int
 * status packs flags: 1 marks outgoing, 2 confirmed, 4 archived and 8 starred, each read and set
 * by its own bit helper. Static helpers build and parse inline tags of the form ~[NAME:value] that
 * travel inside message bodies. Subclasses such as GroupChatMessage add to the copy and parcel
 * paths through the protected constructors and by calling writeToParcel first.
 */
package com.jalvatra.messages;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;
import java.util.UUID;

import com.jalvatra.log.Log2;

public class Message implements Parcelable {

	public long id;

	public int type;

	public String address;

	public String login;

	public String body;

	public Date date;

	public int status;

	public int attachmentType;

	public String path;

	public String confirmationId;

	/**
	 * isArchived and setArchived use status bit 4, not this field.
	 */
	public boolean archived;

	/**
	 * isStarred and markStarred use status bit 8, not this field.
	 */
	public boolean starred;

	public boolean forwarded;

	public String rawBody;

	/**
	 * Set equal to body on construction; the copy and parcel paths carry it as-is.
	 */
	public String displayBody;

	public String apiAttachmentId;

	@Override
	public Object clone() {
		// Goes through copyMessage, so a subclass overriding that also changes what clone returns.
		return this.copyMessage();
	}

	public Message(long id, int type, String address, String login,
			String body, Date date, int status, String path,
			int attachmentType, String confirmationId, String rawBody,
			boolean archived, boolean starred, boolean forwarded,
			String apiAttachmentId) {
		this.id = id;
		this.type = type;
		this.address = address;
		this.login = login;
		this.body = body;
		this.rawBody = rawBody;
		this.path = path;
		this.date = date;
		this.status = status;
		this.attachmentType = attachmentType;
		this.confirmationId = confirmationId;
		this.archived = archived;
		this.starred = starred;
		this.forwarded = forwarded;
		this.displayBody = this.body;
		this.apiAttachmentId = apiAttachmentId;
	}

	/**
	 * Copies references, so the copy shares its Date with the original.
	 */
	protected Message(Message msg) {
		this.id = msg.id;
		this.type = msg.type;
		this.address = msg.address;
		this.login = msg.login;
		this.body = msg.body;
		this.rawBody = msg.rawBody;
		this.date = msg.date;
		this.path = msg.path;
		this.status = msg.status;
		this.attachmentType = msg.attachmentType;
		this.confirmationId = msg.confirmationId;
		this.archived = msg.archived;
		this.starred = msg.starred;
		this.forwarded = msg.forwarded;
		this.displayBody = msg.displayBody;
		this.apiAttachmentId = msg.apiAttachmentId;
	}

	public final boolean isConfirmed() {
		return (this.status & 2) != 0;
	}

	public final void markConfirmed() {
		// There is no matching method in this class that clears the confirmed bit.
		this.status |= 2;
	}

	public Message copyMessage() {
		return new Message(this);
	}

	public final boolean isArchived() {
		return (this.status & 4) != 0;
	}

	public final void setArchived(boolean isArch) {
		if (isArch) {
			this.status |= 4;
		} else {
			// Clears only bit 4, leaving the direction, confirmed and starred bits; e.g. status 7
			// becomes 3.
			this.status &= ~4;
		}
	}

	public final boolean isStarred() {
		return (this.status & 8) != 0;
	}

	public final void markStarred() {
		this.status |= 8;
	}

	public boolean isUnsent() {
		// location messages are special cased
		return this.attachmentType == -1
				&& false == this.body.startsWith("~[LOC J:'");
	}

	/**
	 * Bit 1 set returns 1, which isOutgoing treats as outgoing.
	 */
	public final int getDirection() {
		// the lowest status bit holds the direction
		return (this.status & 1) != 0 ? 1 : 0;
	}

	protected Message(Parcel in) {
		this.id = in.readLong();
		this.type = in.readInt();
		this.address = in.readString();
		this.login = in.readString();
		this.body = in.readString();
		this.rawBody = in.readString();
		this.path = in.readString();

		long ll = in.readLong();

		// A stored -1 stands for a null date, as writeToParcel encodes it.
		this.date = (ll != -1) ? new Date(ll) : null;
		this.status = in.readInt();
		this.attachmentType = in.readInt();
		this.confirmationId = in.readString();
		this.archived = in.readByte() != 0;
		this.starred = in.readByte() != 0;
		this.forwarded = in.readByte() != 0;
		this.displayBody = in.readString();
		this.apiAttachmentId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This field order must match the Parcel constructor exactly; subclasses append their own
		// fields after calling this.
		dest.writeLong(this.id);
		dest.writeInt(this.type);
		dest.writeString(this.address);
		dest.writeString(this.login);
		dest.writeString(this.body);
		dest.writeString(this.rawBody);
		dest.writeString(this.path);

		long ll;
		ll = (date != null) ? date.getTime() : -1;
		dest.writeLong(ll);
		dest.writeInt(this.status);
		dest.writeInt(this.attachmentType);
		dest.writeString(this.confirmationId);
		dest.writeByte((byte) (this.archived ? 1 : 0));
		dest.writeByte((byte) (this.starred ? 1 : 0));
		dest.writeByte((byte) (this.forwarded ? 1 : 0));
		dest.writeString(this.displayBody);
		dest.writeString(this.apiAttachmentId);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel parcel) {
			return new Message(parcel);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Message{");
		sb.append(", mType=").append(type);
		sb.append(", mAddress='").append(address).append('\'');
		sb.append(", mLogin='").append(login).append('\'');
		sb.append(", mBody='").append(body).append('\'');
		sb.append(", mRawBody='").append(rawBody).append('\'');
		sb.append(", mPath='").append(path).append('\'');
		sb.append(", mDate=").append(date);
		sb.append(", mStatus=").append(status);
		sb.append(", mAttachmentType=").append(attachmentType);
		sb.append(", mVippieConfirmationId='").append(confirmationId)
				.append('\'');
		sb.append(", mArchived=").append(archived);
		sb.append(", mStarred=").append(starred);
		sb.append(", mForwarded=").append(forwarded);
		sb.append(", mApiAttId='").append(apiAttachmentId).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public static int getDefaultAttachmentType() {
		return 0;
	}

	public final String getMessageId() {
		String ret;

		// Ids of 0 or below, such as the -1 from the GroupChatMessage factories, fall back to the
		// body's hash, so two unsaved messages with equal bodies get the same id.
		if (this.id > 0) {
			ret = String.valueOf(id);
		} else {
			Log2.warning();
			ret = String.valueOf(this.body.hashCode());
		}

		return ret;
	}

	public static String newMessageId() {
		return createIdTag("");
	}

	public static String createIdTag(String sv) {
		// An empty argument gets 6 characters taken from positions 2 to 7 of a random UUID string,
		// e.g. ~[ID:3f9a1c]; a null argument is not empty and yields ~[ID:null].
		return !"".equals(sv) ? String.format("~[ID:%s]", sv) : String
				.format("~[ID:%s]", UUID.randomUUID().toString().substring(2, 8));
	}

	public static String createConfirmTag(String sv) {
		return String.format("~[CONF:%s]", sv);
	}

	public static String createReadTag(String sv) {
		return String.format("~[READ:%s]", sv);
	}

	public static String extractReadTag(String buffer) {
		return extractTag(buffer, "~[READ:");
	}

	public static String extractConfirmTag(String buffer) {
		return extractTag(buffer, "~[CONF:");
	}

	public static String extractIdTag(String buffer) {
		return extractTag(buffer, "~[ID:");
	}

	private static String extractTag(String buffer, String tag) {
		String ret = "";

		if (false == TextUtils.isEmpty(buffer)) {
			int startPos = buffer.indexOf(tag);

			if (-1 != startPos) {
				// The first ] after the tag ends the value: "~[CONF:abc]hi" gives "abc". A missing
				// tag or missing closing bracket gives an empty string.
				int endPos = buffer.indexOf("]", startPos);

				if (-1 != endPos) {
					ret = buffer.substring(startPos + tag.length(), endPos);
				}
			}
		}

		return ret;
	}

	public static String stripIdTag(String input) {
		int startPos = input.indexOf("~[ID:");
		if (startPos != -1) {
			int endPos = input.indexOf("]", startPos);

			try {
				// Text before the tag is dropped too: "a~[ID:x]b" gives "b". With no closing
				// bracket, endPos + 1 is 0 and the input comes back whole.
				input = input.substring(endPos + 1);
			} catch (Exception e) {
				input = "";
			}
		}

		return input;
	}

	public final boolean isOutgoing() {
		return this.getDirection() == 1;
	}

	public final boolean isIncoming() {
		return this.getDirection() == 0;
	}
}
