/*
 * Reads stored group chats from the app database, pairing each chat row with its members from
 * GroupChatMemberStorage under the same chat_id filter.
 */
package unique.packagename.messages.groupchat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import unique.packagename.AppDatabase;

public final class GroupChatDao
{
	final SQLiteDatabase database = AppDatabase.getDatabase();

	GroupChatMemberStorage memberDao;

	public GroupChatDao()
	{
		memberDao = new GroupChatMemberStorage();
	}

	public final int getStatus(final long chatId)
	{
		GroupChatInfo gc = getChatById(String.valueOf(chatId));

		// A missing chat yields GroupChatDefaults.DEFAULT_STATUS instead of null.
		return gc != null ? gc.status : GroupChatDefaults.DEFAULT_STATUS;
	}

	public final GroupChatInfo getChatById(final String chatId)
	{
		GroupChatInfo gcInfo = null;
		String where = String.format("%s = ?", "chat_id");
		String[] whereArgs = {chatId};

		Cursor cursor = database.query(true, "group_chat_groups", new String[] {"chat_id", "subject", "owner", "date", "status"}, where, whereArgs, null,
				null, null, null);

		if (cursor.moveToNext())
		{
			// Column indexes follow the projection order above; the stored status is used as an
			// index into GroupChatDefaults.getStatusCodes(), and only the first matching row is
			// read.
			gcInfo = new GroupChatInfo(cursor.getString(1), cursor.getString(2), cursor.getString(3), memberDao.query(where, whereArgs),
					GroupChatDefaults.getStatusCodes()[cursor.getInt(4)], cursor.getLong(0));
		}

		cursor.close();

		return gcInfo;
	}
}
