/*
 * Keeps group chats and their members in local SQLite tables and tells registered listeners when a
 * group is saved. A single shared instance, made on the first getInstance call, serves all
 * callers. Its data methods are synchronized on that instance, so a saveGroup row update and its
 * member diff never interleave with another write. Only saveGroup notifies listeners; setStatus
 * and deleteGroup change rows silently. Status values are written one lower than the value given.
 */
package unique.packagename.messages.groupchat;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.jalvatra.log.Log2;

public class GroupChatManager implements GroupChatRepository {

    private static GroupChatManager instance;

    /**
     * A copy-on-write set lets listeners be added or removed while notifyListeners iterates, and
     * it ignores a listener added twice.
     */
    private Set<GroupChatListener> listeners = new CopyOnWriteArraySet();

    private GroupChatDao storage = new GroupChatDao();

    protected GroupChatManager() {
    }

    /**
     * Creation is guarded by the class lock, so two first callers cannot build two instances.
     */
    public static GroupChatRepository getInstance() {
        synchronized (GroupChatManager.class) {
            if (instance == null) {
                instance = new GroupChatManager();
            }
        }
        return instance;
    }

    @Override
    public final void addListener(GroupChatListener groupChatListener) {
        this.listeners.add(groupChatListener);
    }

    @Override
    public final void removeListener(GroupChatListener groupChatListener) {
        this.listeners.remove(groupChatListener);
    }

    @Override
    public final synchronized void saveGroup(long chatId, GroupChatInfo groupChatInfo) {
        GroupChatDao groupChatDao = this.storage;
        // An existing row means update the group and diff its members; no row means insert. In
        // both cases a null groupChatInfo writes nothing, but listeners are still notified.
        if (groupChatDao.getChatById(String.valueOf(chatId)) != null) {
            if (groupChatInfo != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("chat_id", Long.valueOf(chatId));
                contentValues.put("subject", groupChatInfo.subject);
                contentValues.put("owner", groupChatInfo.owner);
                contentValues.put("date", groupChatInfo.timestamp);
                // Status is stored one lower than its value; 0 keeps the stored status
                contentValues.put("status", Integer.valueOf(groupChatInfo.status != 0 ? groupChatInfo.status - 1 : groupChatDao.getStatus(chatId) - 1));
                groupChatDao.database.update("group_chat_groups", contentValues, "chat_id = ?", new String[]{String.valueOf(chatId)});
                GroupChatMemberStorage memberStorage = groupChatDao.memberDao;
                List<GroupChatMember> existingMembers = memberStorage.findByChatId(String.valueOf(chatId));
                // Members are compared by GroupChatMember equality. With stored {a, b} and
                // incoming {b, c}, c is inserted, b is rewritten with its incoming fields, and a
                // is kept but marked DELETED rather than removed.
                List addedMembers = new ArrayList(groupChatInfo.members);
                List keptMembers = new ArrayList(groupChatInfo.members);
                List removedMembers = new ArrayList(existingMembers);
                addedMembers.removeAll(existingMembers);
                keptMembers.retainAll(existingMembers);
                removedMembers.removeAll(groupChatInfo.members);
                memberStorage.insert(chatId, addedMembers);
                memberStorage.updateMembers(chatId, keptMembers);
                memberStorage.setMembersStatus(chatId, removedMembers, MemberStatus.DELETED);
            }
        } else if (groupChatInfo != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("chat_id", Long.valueOf(chatId));
            contentValues.put("subject", groupChatInfo.subject);
            contentValues.put("owner", groupChatInfo.owner);
            contentValues.put("date", groupChatInfo.timestamp);
            // A new group starts from the default status, not from the status in groupChatInfo.
            contentValues.put("status", Integer.valueOf(GroupChatDefaults.INITIAL_STATUS - 1));
            groupChatDao.database.insert("group_chat_groups", null, contentValues);
            groupChatDao.memberDao.insert(chatId, groupChatInfo.members);
        }
        notifyListeners(chatId);
    }

    /**
     * Writes status one lower, as saveGroup does. An unknown chatId is ignored, and no listener is
     * told.
     */
    @Override
    public final synchronized void setStatus(long chatId, int status) {
        GroupChatDao groupChatDao = this.storage;
        if (groupChatDao.getChatById(String.valueOf(chatId)) != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", Integer.valueOf(status - 1));
            groupChatDao.database.update("group_chat_groups", contentValues, "chat_id = ?", new String[]{String.valueOf(chatId)});
        }
    }

    @Override
    public final synchronized GroupChatInfo getGroup(long chatId) {
        return this.storage.getChatById(String.valueOf(chatId));
    }

    @Override
    public final synchronized int getStatus(long chatId) {
        return this.storage.getStatus(chatId);
    }

    @Override
    public final synchronized List<GroupChatMember> getMembers(long chatId) {
        // Includes members marked DELETED, since findByChatId filters only by chat id.
        return this.storage.memberDao.findByChatId(String.valueOf(chatId));
    }

    /**
     * The group row is deleted before its member rows. Nothing is removed for an unknown chatId,
     * and listeners are not notified.
     */
    @Override
    public final synchronized void deleteGroup(long chatId) {
        GroupChatDao storage = this.storage;
        if (storage.getChatById(String.valueOf(chatId)) != null) {
            String selection = String.format("%s = ?", new Object[]{"chat_id"});
            String[] selectionArgs = {String.valueOf(chatId)};
            storage.database.delete("group_chat_groups", selection, selectionArgs);
            GroupChatMemberStorage groupChatMemberStorage = storage.memberDao;
            String memberSelection = String.format("%s = ?", new Object[]{"chat_id"});
            String[] memberSelectionArgs = {String.valueOf(chatId)};
            groupChatMemberStorage.database.delete("group_chat_members", memberSelection, memberSelectionArgs);
        }
    }

    /**
     * Called only from saveGroup, after its writes, so listeners that read back see the new rows.
     */
    private void notifyListeners(long groupId) {
        Log2.error();
        for (GroupChatListener groupChatListener : this.listeners) {
            groupChatListener.onGroupUpdated(groupId);
        }
    }
}
