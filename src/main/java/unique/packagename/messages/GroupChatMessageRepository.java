/*
 * Stores group chat messages in the group_chat_messages table, filling in the table-specific hooks
 * of MessageRepository. Rows belong to a conversation through chat_id, the group id, so deletes,
 * archiving, thread listing and per-group queries all filter on that column. Each message also
 * carries its sort order in chat_message_mid, written on insert and on update, and getMessageById
 * looks messages up by that value rather than by row id.
 */
package unique.packagename.messages;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.GroupInvitationThread;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageTextAndIds;
import com.jalvatra.messages.MessageThread;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

import unique.packagename.AppDatabase;

public final class GroupChatMessageRepository extends MessageRepository {

    @Override
    protected final String[] getProjection() {
        return AppDatabase.groupChatMessageColumns;
    }

    @Override
    protected final String getTableName() {
        return "group_chat_messages";
    }

    @Override
    protected final int getMessageType() {
        // Type 2 marks group chat, matching the type 2 branches that create group messages in
        // MessageFactory and open them from the starred list.
        return 2;
    }

    @Override
    protected final String getProtocolPrefix() {
        return "";
    }

    @Override
    public final Message insertMessage(Message message) {
        GroupChatMessage groupMessage = (GroupChatMessage) message;
        ContentValues values = new ContentValues();
        values.put("chat_id", groupMessage.groupId);
        // Stores the sender enum's ordinal, so reordering that enum's constants would change the
        // meaning of rows already saved.
        values.put("chat_message_type", groupMessage.sender.ordinal());
        values.put("address", message.address);
        values.put("login", message.login);
        values.put("body", message.body);
        values.put("status", message.status);
        values.put("date", dateFormatter.format(message.date));
        values.put("att_type", message.attachmentType);
        values.put("delivery_conf_id", Message.extractIdTag(message.confirmationId));
        values.put("forwarded", groupMessage.forwarded);
        values.put("chat_message_mid", groupMessage.sortOrder);
        // The row id returned by insert becomes the message id; Android's SQLiteDatabase.insert
        // returns -1 when the insert fails, and that value then becomes the id.
        message.id = database.insert("group_chat_messages", null, values);
        return message;
    }

    @Override
    public final void deleteByThread(MessageThread messageThread) {
        // The condition is only chat_id equal to the group id, so every message of the group is
        // removed.
        String groupId = String.valueOf(((GroupInvitationThread) messageThread).groupId);
        if (groupId != null) {
            String cond = String.format("%s = ?", "chat_id");
            String[] filter = new String[] {
                groupId
            };
            database.delete("group_chat_messages", cond, filter);
        }
    }

    @Override
    public final void deleteByMessage(Message message) {
        // Like deleteByThread, this deletes all rows with the message's group id, so the whole
        // group conversation goes, not only this message.
        String groupId = String.valueOf(((GroupChatMessage) message).groupId);
        if (groupId != null) {
            String cond = String.format("%s = ?", "chat_id");
            String[] filter = new String[] {
                groupId
            };
            database.delete("group_chat_messages", cond, filter);
        }
    }

    @Override
    public final Vector<Message> getMessagesForContact(String contactId) {
        // contactId is a group id here and is compared against chat_id.
        String cond = String.format("%s = ?", "chat_id");
        String[] filter = new String[] {
            contactId
        };
        return queryMessages(cond, filter);
    }

    @Override
    protected final Vector<MessageThread> getThreads(int filter) {
        long timer = System.currentTimeMillis();
        MessageTextAndIds query = threadFilter(filter);
        // A distinct query grouped by chat_id and ordered newest first yields one row per group;
        // the filter text and arguments come from the base class's threadFilter.
        Cursor cursor = database.query(true, "group_chat_messages", AppDatabase.groupChatMessageColumns, query.text, query.ids, "chat_id", null, "date desc", null);
        Vector<MessageThread> threads = new Vector<MessageThread>(cursor.getCount());
        String groupId;
        while (cursor.moveToNext()) {
            // Column 1 of groupChatMessageColumns is read as the group id and later matched
            // against chat_id, so this relies on chat_id being at that position in the projection.
            groupId = cursor.getString(1);
            if (groupId != null) {
                // Each group costs one more query, which loads all of its messages into the
                // thread.
                GroupInvitationThread thread = new GroupInvitationThread(getMessagesForContact(groupId));
                threads.add(thread);
            }
        }
        cursor.close();
        new StringBuilder("DbMessageRepository: fetching threads took: ").append(System.currentTimeMillis() - timer).append("ms");
        Log2.info();
        return threads;
    }

    @Override
    public final int setArchived(Message message, boolean archived) {
        if (!(message instanceof GroupChatMessage)) {
            // Only group messages are accepted because the update is keyed by their groupId.
            throw new RuntimeException("you can not atchive gc not passing gc messages");
        } else {
            GroupChatMessage message2 = (GroupChatMessage) message;
            ContentValues values = new ContentValues();
            // Stored as 1 or 0; the condition matches every message in the group, so the whole
            // conversation is archived or unarchived together and the count of changed rows is
            // returned.
            values.put("archived", archived ? 1 : 0);
            String cond = "chat_id = ?";
            String[] filter = new String[] {
                String.valueOf(message2.groupId)
            };
            return updateRows(values, cond, filter);
        }
    }

    @Override
    public final Vector<Message> getMessagesByLogins(JSONArray it) {
        long groupId = -1;
        try {
            // Only the first array element is used, as the group id; if it can't be read as a
            // long, the query runs with -1 and looks for starred rows of that id.
            groupId = it.getLong(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cond = String.format("%s = ? AND %s = ?", "chat_id", "starred");
        String[] filter = new String[] {
                String.valueOf(groupId), "1"
        };
        return queryMessages(cond, filter);

    }

    @Override
    public final int updateMessage(Message message) {
        // The base class writes the common fields first, then chat_message_mid is written by row
        // id. The returned count is the second update's; for a null message the base result is
        // returned unchanged.
        int result = super.updateMessage(message);
        if (message != null) {
            ContentValues values = new ContentValues();
            values.put("chat_message_mid", ((GroupChatMessage) message).sortOrder);
            result = database.update("group_chat_messages", values, "id = ?", new String[] {
                String.valueOf(message.id)
            });
        }
        return result;
    }

    @Override
    public final Message getMessageById(long sortOrder) {
        // Matches on the sort order in chat_message_mid, not the row id; zero matches or several
        // matches both give null.
        String cond = String.format("%s = ?", "chat_message_mid");
        String[] filter = new String[] {String.valueOf(sortOrder)};
        Vector<Message> messages = queryMessages(cond, filter);
        return messages.size() == 1 ? messages.get(0) : null;
    }

    @Override
    public final Vector<Message> getMessagesByLoginAndType(String contactId, int... message) {
        // The open parenthesis is left for appendTypeFilter, which adds the type conditions and
        // their arguments; contactId goes into args first so it binds to the chat_id placeholder.
        StringBuilder queryBuilder = new StringBuilder(String.format("%s = ? AND (", "chat_id"));
        ArrayList<String> args = new ArrayList<String>();
        args.add(contactId);
        appendTypeFilter(queryBuilder, args, message);
        return queryMessages(queryBuilder.toString(), args.toArray(new String[args.size()]));
    }

}
