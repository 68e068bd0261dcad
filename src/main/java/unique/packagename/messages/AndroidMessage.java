/*
 * Turns database rows into Message objects and builds new messages in memory. The id -1 marks a
 * message not yet stored, and status 0 or 1 tells received from sent. Column lookups are lenient:
 * a column missing from the projection reads as null or 0 instead of throwing.
 */
package unique.packagename.messages;

import android.database.Cursor;

import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unique.packagename.sip.GroupMessageType;

/**
 * Builds one-to-one messages (type 0) and maps rows of both message projections to messages;
 * rows of type 2 become group chat messages. Status bit 1 is set on messages sent by this user.
 */
public final class AndroidMessage {

	/**
	 * The type argument is the thread type and is not read from the row; 2 selects the group
	 * constructor.
	 */
	public static Message fromCursor(Cursor cursor, int type) {
		Date date = null;
		// A missing or unparsable date falls back to now: a missing column yields null, and
		// parse(null) throws the caught NullPointerException.
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(string(cursor, "date"));
		} catch (ParseException | NullPointerException e) {
			date = new Date();
		}
		// Unlike the helpers below, _id and the group ids are read without a presence check.
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		int status = integer(cursor, "status");
		int attType = integer(cursor, "att_type");
		boolean archived = integer(cursor, "archived") != 0;
		boolean starred = integer(cursor, "starred") != 0;
		boolean forwarded = integer(cursor, "forwarded") != 0;
		if (type == 2) {
			// chat_message_type is stored as the enum ordinal; a missing column reads 0, so it
			// becomes the first GroupMessageType.
			return new GroupChatMessage(id, cursor.getLong(cursor.getColumnIndex("chat_id")),
					GroupMessageType.values()[integer(cursor, "chat_message_type")], string(cursor, "address"),
					string(cursor, "login"), string(cursor, "body"), date, status, string(cursor, "folder"), attType,
					string(cursor, "delivery_conf_id"), string(cursor, "raw_body"), archived, starred, forwarded,
					string(cursor, "api_att_id"), cursor.getLong(cursor.getColumnIndex("chat_message_mid")));
		}
		return new Message(id, type, string(cursor, "address"), string(cursor, "login"), string(cursor, "body"), date,
				status, string(cursor, "folder"), attType, string(cursor, "delivery_conf_id"),
				string(cursor, "raw_body"), archived, starred, forwarded, string(cursor, "api_att_id"));
	}

	/**
	 * Returns null for a column absent from this cursor's projection.
	 */
	private static String string(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getString(index) : null;
	}

	/**
	 * A missing column reads as 0, so the archived, starred and forwarded flags come out false.
	 */
	private static int integer(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getInt(index) : 0;
	}

	public static Message createIncoming(String number, String login, String body, Date date, int attachmentType,
			String rawBody) {
		// Id -1 and status 0 make this an unsaved received message, with an empty folder and
		// confirmation id.
		return new Message(-1, 0, number, login, body, date, 0, "", attachmentType, "", rawBody, false, false, false,
				"");
	}

	public static Message createOutgoing(String identifier, String login, String body, Date date, String path,
			int attachmentType, String confirmationId, String rawBody, boolean forwarded) {
		// Status 1 marks it as sent by this user; the attachment path is kept in the folder field.
		return new Message(-1, 0, identifier, login, body, date, 1, path, attachmentType, confirmationId, rawBody,
				false, false, forwarded, "");
	}

	public static Message create(String user, String login, String text, Date date, String secondaryText, int type,
			String requestId, String rawText, boolean hasLabel) {
		// Forwards unchanged: secondaryText becomes the path, requestId the confirmation id and
		// hasLabel the forwarded flag.
		return createOutgoing(user, login, text, date, secondaryText, type, requestId, rawText, hasLabel);
	}
}
