/*
 * Process-wide message store that routes each call by message type to one of two backing
 * repositories. Types 0 and 8 go to the chat store, and types 2 and 16 go to the thread store.
 * After a change, registered listeners get a per-type notice, a general notice or a per-message
 * callback. Messages saved with the pending flag are remembered by message id until a confirmation
 * removes them. Saves, updates, deletes, lookups and the pending map take the instance lock, while
 * the archiving, starring and counting calls run without it.
 */
package unique.packagename.messages;

import com.jalvatra.account.AccountUri;
import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageListener;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.messages.MessageThread;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSync;

public class MessagesRepository implements MessageStore
{
    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    private static MessagesRepository instance;
    /**
     * Messages waiting for send confirmation, keyed by message id. saveMessage adds to it when its
     * flag is true, and setConfirmed removes from it.
     */
    private final HashMap<String, Message> pendingMessages = new HashMap<String, Message>();
    private MessagesServiceSpec chatStore = new MessagesServiceSpec();
    private GroupChatMessageRepository threadStore = new GroupChatMessageRepository();
    /**
     * A copy-on-write set, so a listener can add or remove itself during a notification loop, and
     * registering the same listener twice keeps one entry.
     */
    private Set<MessageListener> listeners = new CopyOnWriteArraySet<MessageListener>();

    protected MessagesRepository()
    {
    }

    public static MessageStore getInstance()
    {
        // The null check and the creation share the class lock, so concurrent first calls build
        // only one instance.
        synchronized (MessagesRepository.class)
        {
            if (instance == null)
            {
                VippieApplication.getContext();
                instance = new MessagesRepository();
            }
        }
        return instance;
    }

    @Override
    public final void addListener(MessageListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public final void removeListener(MessageListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public final void markReadAndRemove(Message message)
    {
        // A null message is ignored. Otherwise the archived, starred and confirmed marks are set
        // on the object, and updateMessage then persists them and calls each listener.
        if (message != null)
        {
            message.setArchived(true);
            message.markStarred();
            message.markConfirmed();
            updateMessage(message);
        }
    }

    @Override
    public final synchronized Message saveMessage(Message message, boolean flag)
    {
        Message message1;
        // A type other than 0, 8, 2 or 16 gives no store, and the method then returns null without
        // notifying anyone.
        MessageRepository messageRepository = getStore(message.type);
        message1 = null;
        if (messageRepository != null)
        {
            message1 = messageRepository.insertMessage(message);
            // Only a non-negative id leads to pending tracking and a change notice; a message with
            // a negative id is returned as it is.
            if (message1.id >= 0L)
            {
                if (flag)
                {
                    storePending(message1);
                }
                notifyThreadChanged(message1.type);
            }
        }
        return message1;
    }

    @Override
    public final synchronized void updateMessage(Message message)
    {
        if (message != null)
        {
            // Unlike saveMessage, there is no null-store guard here, so message.type must be 0, 8,
            // 2 or 16.
            getStore(message.type).updateMessage(message);
            new StringBuilder("MessagesRepository: onChange ").append(message.toString());
            Log2.debug();
            // Listeners are told about the single message through onMessageReceived, not through a
            // type-wide change.
            for (MessageListener listener : listeners)
            {
                listener.onMessageReceived(message);
            }
        }
    }

    @Override
    public final synchronized Message getMessage(long id)
    {
        // Lookup by id always uses the type-2 store, so only thread-store messages can be
        // returned.
        return getStore(2).getMessageById(id);
    }

    @Override
    public final synchronized Vector<Message> getMessages(int type, String text)
    {
        return getStore(type).getMessagesForContact(text);
    }

    @Override
    public final Vector<Message> parseMessages(int type, JSONArray jsonarray)
    {
        return getStore(type).getMessagesByLogins(jsonarray);
    }

    @Override
    public final Vector<com.jalvatra.messages.Message> getAllMessages()
    {
        // Merges both stores into a new list sorted by ascending date. Collections.sort is stable,
        // so on equal dates chat-store messages stay ahead of thread-store ones.
        Vector<Message> allMessages = new Vector();
        Vector<Message> chatMessages = chatStore.getAll();
        Vector<Message> threadMessages = threadStore.getAll();
        allMessages.addAll(chatMessages);
        allMessages.addAll(threadMessages);
        Collections.sort(allMessages, new Comparator()
        {
            @Override
            public final int compare(Object obj1, Object obj2)
            {

                Message message1 = (Message)obj1;
                Message message2 = (Message)obj2;
                return message1.date.compareTo(message2.date);
            }
        });
        return allMessages;
    }

    @Override
    public final synchronized void clearAll()
    {
        // Empties both stores, then sends a single general change rather than a notice per type.
        chatStore.deleteAll();
        threadStore.deleteAll();
        notifyAllChanged();
    }

    @Override
    public final synchronized void deleteMessage(int type, long id)
    {
        getStore(type).deleteById(id);
        notifyThreadChanged(type);
    }

    @Override
    public final synchronized void deleteThread(int type, MessageThread messageThread)
    {
        getStore(type).deleteByThread(messageThread);
        notifyThreadChanged(type);
    }

    @Override
    public final synchronized void deleteThread(int type, Message message)
    {
        getStore(type).deleteByMessage(message);
        notifyThreadChanged(type);
    }

    @Override
    public final Vector<MessageThread> getEntries(int type)
    {
        return getStore(type).getInboxThreads();
    }

    @Override
    public final Vector<MessageThread> getArchivedEntries(int type)
    {
        return getStore(type).getArchivedThreads();
    }

    /**
     * Per-type notice, sent after inserts and deletions.
     */
    private void notifyThreadChanged(int type)
    {
        Log2.debug();
        for (MessageListener listener : listeners) {
            listener.onMessagesChanged(type);
        }
    }

    /**
     * General notice, sent when a change is not limited to one type.
     */
    private void notifyAllChanged()
    {
        Log2.error();
        for (MessageListener listener : listeners) {
            listener.onMessagesChanged();
        }
    }

    /**
     * Keyed by getMessageId(), so a later message with the same id replaces the earlier one.
     */
    private synchronized void storePending(Message message) {
        pendingMessages.put(message.getMessageId(), message);
    }

    @Override
    public final synchronized boolean isSendPending(Message message)
    {
        return this.pendingMessages.containsKey(message.getMessageId());
    }

    @Override
    public final void setConfirmed(String s, boolean flag)
    {
        Message message;
        synchronized (this)
        {
            // Only the removal from the map holds the lock; updateMessage takes it again for the
            // write and the callbacks.
            message = pendingMessages.remove(s);
        }
        // An id that was never pending, or has already been confirmed, finds nothing, so a
        // repeated confirmation only logs a warning.
        if (message != null)
        {
            message.setArchived(flag);
            updateMessage(message);
        }
        else
        {
            Log2.warning();
        }
    }

    @Override
    public final void markRead(String s)
    {
        // Looks up by delivery id in the chat store only, so a group-chat message is never found
        // here.
        Message message = chatStore.getMessageByDeliveryId(s);
        if (message != null)
        {
            message.setArchived(true);
            message.markStarred();
            updateMessage(message);
        }
        else
        {
            Log2.warning();
        }
    }

    @Override
    public final void removeByKey(String s)
    {
        // Same lookup as markRead, but it also sets the confirmed mark before updating.
        Message message = chatStore.getMessageByDeliveryId(s);
        if (message != null)
        {
            message.setArchived(true);
            message.markStarred();
            message.markConfirmed();
            updateMessage(message);
        }
        else
        {
            Log2.warning();
        }
    }

    @Override
    public final void markReadOnly(Message message)
    {
        if (message != null)
        {
            message.setArchived(true);
            message.markStarred();
            updateMessage(message);
        }
    }

    @Override
    public final void updateEntry(MessageThread messagethread, boolean flag)
    {
        // Applies the flag to the thread's last message in that type's store, then sends a general
        // change.
        getStore(messagethread.type).setArchived(messagethread.getLastMessage(), flag);
        notifyAllChanged();
    }

    @Override
    public final void archiveAll()
    {
        // Only the chat store is archived here.
        chatStore.archiveAll();
        notifyAllChanged();
    }

    @Override
    public final void refreshList()
    {
        // Archives every thread-store message, then sends a general change.
        threadStore.archiveAll();
        notifyAllChanged();
    }

    @Override
    public final void setStarred(Message message, boolean flag)
    {
        getStore(message.type).setStarred(message, flag);
        notifyAllChanged();
    }

    @Override
    public final int countStarredForContact(Account2 account2)
    {
        // Collects the account's URI numbers into a set after normalizing them. If two URIs
        // normalize to the same string, that number's starred count is added only once.
        HashSet hashset = new HashSet();
        for (AccountUri accountUri : account2.uris)
        {
            hashset.add(SipContactsSync.normalizeNumber(accountUri.uri.user));
        }

        int count = 0;

        for (String s : (Set<String>) hashset) {
            // Each distinct number adds its starred count from the chat store; thread-store
            // messages are not counted.
            count = chatStore.countStarredByAddress(s) + count;
        }

        return count;
    }

    @Override
    public final int countStarredForId(long l)
    {
        // The starred count for one group chat id comes from the thread store.
        return threadStore.countStarredByChat(l);
    }

    /**
     * Maps a type to its store: 0 and 8 to the chat store, 2 and 16 to the thread store, and
     * anything else to null.
     */
    private MessageRepository getStore(int type)
    {
        MessageRepository store;
        switch (type)
        {
            case 0:
            case 8:
                store = chatStore;
                break;
            case 2:
            case 16:
                store = threadStore;
                break;
            default:
                store = null;
                break;
        }
        return store;
    }

    @Override
    public final synchronized Vector<com.jalvatra.messages.Message> searchFirstBatch(int i, String s)
    {
        // The first batch searches message types 0, 1 and 2 for the given login, while
        // findMessages lets the caller choose the types.
        return this.getStore(i).getMessagesByLoginAndType(s, new int[]{0, 1, 2});
    }

    @Override
    public final synchronized Vector<com.jalvatra.messages.Message> findMessages(int i, String s, int... args)
    {
        return this.getStore(i).getMessagesByLoginAndType(s, args);
    }
}
