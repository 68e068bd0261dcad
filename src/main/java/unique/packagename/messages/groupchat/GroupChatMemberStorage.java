/*
 * Reads and writes the group_chat_members table, one row per member per chat, on the app's shared
 * database. insert adds rows, updateMembers and setMembersStatus rewrite rows matched by chat id
 * and login, and query maps rows back to GroupChatMember objects. Status is stored as the
 * MemberStatus ordinal, and admin as 1 or 0.
 */
package unique.packagename.messages.groupchat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.AppDatabase;

public final class GroupChatMemberStorage {
    final SQLiteDatabase database = AppDatabase.getDatabase();

    public final void insert(long id, List<GroupChatMember> list) {
        for (GroupChatMember groupChatMember : list) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("chat_id", Long.valueOf(id));
            contentValues.put("login", groupChatMember.memberLogin);
            contentValues.put("name", groupChatMember.displayName);
            contentValues.put("date", groupChatMember.timestamp);
            // Storing the ordinal ties each row to the enum's order: reordering the MemberStatus
            // constants changes what existing rows mean when query reads them back.
            contentValues.put("status", Integer.valueOf(groupChatMember.status.ordinal()));
            contentValues.put("admin", Integer.valueOf(groupChatMember.isAdmin ? 1 : 0));
            this.database.insert("group_chat_members", null, contentValues);
        }
    }

    // A null status keeps the member's own status
    private void updateMember(long chatId, GroupChatMember groupChatMember, MemberStatus memberStatus) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("chat_id", Long.valueOf(chatId));
        contentValues.put("login", groupChatMember.memberLogin);
        contentValues.put("name", groupChatMember.displayName);
        contentValues.put("date", groupChatMember.timestamp);
        if (memberStatus == null) {
            memberStatus = groupChatMember.status;
        }
        contentValues.put("status", Integer.valueOf(memberStatus.ordinal()));
        contentValues.put("admin", Integer.valueOf(groupChatMember.isAdmin ? 1 : 0));
        // Rows are matched by chat id and login, so a member whose login has changed matches no
        // row and is not updated.
        this.database.update("group_chat_members", contentValues, "chat_id = ? AND login = ?", new String[]{String.valueOf(chatId), groupChatMember.memberLogin});
    }

    final void updateMembers(long chatId, List<GroupChatMember> list) {
        for (GroupChatMember groupChatMember : list) {
            updateMember(chatId, groupChatMember, null);
        }
    }

    /**
     * Only the status is overridden; the name, date and admin flag are rewritten from each member
     * object.
     */
    final void setMembersStatus(long chatId, List<GroupChatMember> list, MemberStatus memberStatus) {
        for (GroupChatMember groupChatMember : list) {
            updateMember(chatId, groupChatMember, memberStatus);
        }
    }

    public final List<GroupChatMember> findByChatId(String chatId) {
        return query(String.format("%s = ?", new Object[]{"chat_id"}), new String[]{chatId});
    }

    public final List<GroupChatMember> query(String selection, String[] selectionArgs) {
        // Distinct is true, so identical rows come back once. Columns are read by position in this
        // listed order, from login at 1 to admin at 5.
        Cursor cursor = this.database.query(true, "group_chat_members", new String[]{"chat_id", "login", "name", "date", "status", "admin"}, selection, selectionArgs, null, null, null, null);
        List<GroupChatMember> members = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            // A stored status with no matching enum constant throws
            // ArrayIndexOutOfBoundsException.
            members.add(new GroupChatMember(cursor.getString(1), cursor.getString(2), cursor.getString(3), MemberStatus.values()[cursor.getInt(4)], GroupChatMember.isAdminCode(cursor.getInt(5))));
        }
        cursor.close();
        return members;
    }
}
