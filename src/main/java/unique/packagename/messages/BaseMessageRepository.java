/*
 * Stores and reads chat messages in one SQLite table chosen by each subclass, using the database
 * handle taken from AppDatabase. Subclasses supply the table name, the message type given to every
 * loaded Message, and the protocol prefix, so addresses saved with or without that prefix still
 * match. Reads go through queryMessages, which turns each cursor row into a Message through
 * AndroidMessage.fromCursor. Thread lists first pick distinct addresses, newest first, and then
 * load each contact's full history, oldest first. Updates and deletes go straight to the same
 * table with bound where arguments.
 */
package unique.packagename.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageTextAndIds;
import com.jalvatra.messages.MessageThread;

import java.util.Arrays;
import java.util.Vector;

import unique.packagename.AppDatabase;
import unique.packagename.util.DateFormatter;

public abstract class BaseMessageRepository {

	/**
	 * Dates are stored as text in this fixed-width pattern, so ordering by "date asc" or "date
	 * desc" as plain strings is also chronological.
	 */
	protected final DateFormatter dateFormatter = new DateFormatter("yyyy-MM-dd HH:mm:ss");
	/**
	 * Taken once when the repository is built; every read and write here and in subclasses goes
	 * through this handle.
	 */
	protected SQLiteDatabase database = AppDatabase.getDatabase();

	protected BaseMessageRepository() {
	}

	protected String[] getProjection() {
		return AppDatabase.messageColumns;
	}

	protected abstract String getTableName();

	protected abstract int getMessageType();

	protected abstract String getProtocolPrefix();

	/**
	 * Removes a leading "prefix:" if present, e.g. with prefix "x", "x:alice" becomes "alice"; any
	 * other address comes back unchanged.
	 */
	private String stripPrefix(String address) {
		String prefix = getProtocolPrefix() + ":";
		return address.startsWith(prefix) ? address.substring(prefix.length()) : address;
	}

	/**
	 * Inverse of stripPrefix: "alice" becomes "x:alice", and an already prefixed address is kept
	 * as is. Used together, they let one lookup match both stored forms.
	 */
	private String addPrefix(String address) {
		String prefix = getProtocolPrefix() + ":";
		return !address.startsWith(prefix) ? String.format("%s%s", prefix, address) : address;
	}

	/**
	 * Stores the date as formatted text and writes the row id returned by insert back into the
	 * message, so the caller receives the same object with its id filled in. The archived and
	 * starred flags are not written here.
	 */
	public Message insertMessage(Message message) {
		ContentValues values = new ContentValues();
		values.put("address", message.address);
		values.put("login", message.login);
		values.put("body", message.body);
		values.put("raw_body", message.rawBody);
		values.put("status", message.status);
		values.put("date", dateFormatter.format(message.date));
		values.put("att_type", message.attachmentType);
		values.put("delivery_conf_id", message.confirmationId);
		values.put("folder", message.path);
		values.put("forwarded", message.forwarded);
		values.put("api_att_id", message.apiAttachmentId);
		message.id = database.insert(getTableName(), null, values);
		return message;
	}

	/**
	 * Rewrites the row whose id equals message.id and returns the number of rows changed; a null
	 * message or an unknown id gives 0. The date is not rewritten, so an edited message keeps its
	 * place in date order.
	 */
	public int updateMessage(Message message) {
		int i = 0;
		if (message != null) {
			ContentValues values = new ContentValues();
			values.put("address", message.address);
			values.put("login", message.login);
			values.put("body", message.body);
			values.put("raw_body", message.rawBody);
			values.put("status", message.status);
			values.put("folder", message.path);
			values.put("att_type", message.attachmentType);
			values.put("delivery_conf_id", message.confirmationId);
			values.put("archived", message.archived);
			values.put("starred", message.starred);
			values.put("forwarded", message.forwarded);
			values.put("api_att_id", message.apiAttachmentId);
			i = database.update(getTableName(), values, "id = ?", new String[] {String.valueOf(message.id)});
		}
		return i;
	}

	protected final int updateRows(ContentValues values, String selection, String[] selectionArgs) {
		return database.update(getTableName(), values, selection, selectionArgs);
	}

	/**
	 * An empty selection adds no where clause to the update, so every row in the table is marked
	 * archived.
	 */
	public final int archiveAll() {
		ContentValues values = new ContentValues();
		values.put("archived", 1);
		return updateRows(values, "", new String[] {});
	}

	/**
	 * Matches on login rather than id, so every row that shares this message's login gets the new
	 * flag.
	 */
	public int setArchived(Message message, boolean archived) {
		ContentValues values = new ContentValues();
		values.put("archived", archived ? 1 : 0);
		return updateRows(values, "login = ?", new String[] {message.login});
	}

	/**
	 * Unlike setArchived, only the single row with this message's id changes.
	 */
	public final int setStarred(Message message, boolean starred) {
		ContentValues values = new ContentValues();
		values.put("starred", starred ? 1 : 0);
		return updateRows(values, "id = ?", new String[] {String.valueOf(message.id)});
	}

	/**
	 * Returns null when no row matches and also whenever the query yields more than one row.
	 */
	public Message getMessageById(long id) {
		String selection = "id = ?";
		String[] selectionArgs = new String[] {String.valueOf(id)};
		Vector<Message> messages = queryMessages(selection, selectionArgs);
		return messages.size() == 1 ? messages.get(0) : null;
	}

	/**
	 * Binds both the bare and the prefixed address, so rows saved in either form come back
	 * together, oldest first.
	 */
	public Vector<Message> getMessagesForContact(String address) {
		String selection = String.format("%s = ? OR %s = ?", "address", "address");
		String[] selectionArgs = new String[] {stripPrefix(address), addPrefix(address)};
		return queryMessages(selection, selectionArgs);
	}

	/**
	 * A null where clause removes every row in this repository's table.
	 */
	public final void deleteAll() {
		database.delete(getTableName(), null, null);
	}

	public final void deleteById(long id) {
		String whereClause = "id = ?";
		String[] whereArgs = new String[] {String.valueOf(id)};
		database.delete(getTableName(), whereClause, whereArgs);
	}

	/**
	 * Treats the thread's contactName as an address and deletes rows in both its prefixed and bare
	 * forms; a thread with no contactName deletes nothing.
	 */
	public void deleteByThread(MessageThread thread) {
		String str = thread.contactName;
		if (str != null) {
			String selection = String.format("%s = ? OR %s = ?", "address", "address");
			String[] selectionArgs = new String[] {stripPrefix(str), addPrefix(str)};
			database.delete(getTableName(), selection, selectionArgs);
		}
	}

	/**
	 * Deletes the whole conversation with this message's address, not just this one row; a null
	 * address deletes nothing.
	 */
	public void deleteByMessage(Message message) {
		String str = message.address;
		if (str != null) {
			String selection = String.format("%s = ? OR %s = ?", "address", "address");
			String[] selectionArgs = new String[] {stripPrefix(str), addPrefix(str)};
			database.delete(getTableName(), selection, selectionArgs);
		}
	}

	/**
	 * Code 4 becomes "archived = 1" in threadFilter.
	 */
	public final Vector<MessageThread> getArchivedThreads() {
		return getThreads(4);
	}

	/**
	 * Code 2 becomes "archived = 0" in threadFilter.
	 */
	public final Vector<MessageThread> getInboxThreads() {
		return getThreads(2);
	}

	/**
	 * Builds one MessageThread per distinct address. The query groups rows by address, newest
	 * first, and then each address's full history is loaded again through getMessagesForContact.
	 * Column 1 is read as the address and column 2 as the login, so the projection must keep that
	 * order. Rows whose address is null are skipped.
	 */
	protected Vector<MessageThread> getThreads(int path) {
		long startTime = System.currentTimeMillis();
		MessageTextAndIds idsPair = threadFilter(path);

		Cursor query =
				database.query(true, getTableName(), getProjection(), idsPair.text, idsPair.ids, "address",
						null, "date desc", null);
		Vector<MessageThread> threads = new Vector<MessageThread>(query.getCount());

		while (query.moveToNext()) {
			String contact = query.getString(1);
			String login = query.getString(2);

			if (contact != null) {
				threads.add(new MessageThread(getMessagesForContact(contact), getMessageType(), login));
			}
		}
		query.close();
		StringBuilder appendTotal = new StringBuilder("DbMessageRepository: fetching threads took: ").append(
				System.currentTimeMillis() - startTime).append("ms");
		Log2.info();
		return threads;
	}

	/**
	 * Matches delivery_conf_id with LIKE, so % and _ in originalId act as wildcards. Only the
	 * first matching row is turned into a Message, and null is returned when nothing matches.
	 */
	public final Message getMessageByDeliveryId(String originalId) {
		Message message = null;
		Cursor cursor =
				database.query(true, getTableName(), getProjection(), "delivery_conf_id" + " LIKE ?",
						new String[] {originalId}, null, null, null, null);
		if (cursor.moveToFirst()) {
			message = cursorToMessage(cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		return message;
	}

	/**
	 * Every list read ends here: distinct rows for the selection, oldest first, each turned into a
	 * Message. A null selection reads the whole table. The cursor is closed before the list is
	 * returned.
	 */
	protected final Vector<Message> queryMessages(String selection, String[] selectionArgs) {
		long startTime = System.currentTimeMillis();
		Cursor cursor =
				database.query(true, getTableName(), getProjection(), selection, selectionArgs, null, null,
						"date asc", null);
		Vector<Message> messages = new Vector<Message>(cursor.getCount());
		while (cursor.moveToNext()) {
			messages.add(cursorToMessage(cursor));
		}
		cursor.close();
		String.format("DbMessageRepository: fetching %s : %s - %d ms", selection, Arrays.toString(selectionArgs),
				System.currentTimeMillis() - startTime);
		Log2.verbose();
		return messages;
	}

	/**
	 * Each row becomes a Message tagged with this repository's message type.
	 */
	private Message cursorToMessage(Cursor cursor) {
		return AndroidMessage.fromCursor(cursor, getMessageType());
	}

	/**
	 * The pattern is "%" + address, so this counts starred rows whose address ends with the given
	 * text; e.g. "alice" matches both "alice" and "x:alice".
	 */
	protected final int countStarredByAddress(String address) {
		Cursor cursor =
				database.rawQuery("select count(*) from " + getTableName() + " where starred =1 AND address LIKE ?",
						new String[] {"%" + address});
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts starred rows belonging to one chat_id; gives 0 when the query returns no row.
	 */
	public final int countStarredByChat(long chatId) {
		String chatIdStr = String.valueOf(chatId);
		Cursor cursor =
				database.rawQuery("select count(*) from " + getTableName() + " where starred =1 AND chat_id =?",
						new String[] {chatIdStr});
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Maps a folder code to a where clause and its arguments: 4 means archived, 2 means not
	 * archived, 8 means starred. Any other code gives a null clause and null arguments, which
	 * match every row.
	 */
	@NonNull
	protected static MessageTextAndIds threadFilter(int path) {
		String selection;
		String[] selectionArgs = null;
		switch (path) {
			default:
				selection = null;
				break;
			case 4:
				selection = "archived =?";
				selectionArgs = new String[] {"1"};
				break;
			case 2:
				selection = "archived =?";
				selectionArgs = new String[] {"0"};
				break;
			case 8:
				selection = "starred =?";
				selectionArgs = new String[] {"1"};
				break;
		}
		return new MessageTextAndIds(selection, selectionArgs);
	}

	/**
	 * Starred messages from all contacts, oldest first.
	 */
	public final Vector<Message> getStarred() {
		String selection = String.format("%s = ?", "starred");
		String[] selectionArgs = new String[] {"1"};
		return queryMessages(selection, selectionArgs);
	}

	/**
	 * A null selection with null arguments returns every row.
	 */
	public final Vector<Message> getAll() {
		return queryMessages(null, null);
	}
}
