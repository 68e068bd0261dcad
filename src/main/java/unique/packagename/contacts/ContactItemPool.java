package unique.packagename.contacts;

import com.jalvatra.account.Account2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * A simple pool providing instances of {@link ContactItem}.
 * <p/>
 * Underlying object instances are stored in a number of recycling queues.
 * The queue where a given instance is put is defined by its exact class.
 */
public final class ContactItemPool {
    /**
     * List of pools keyed by {@link Class} object.
     */
    private final HashMap<Class<? extends ContactItem>, Queue<ContactItem>> pools;

    /**
     * Queues are created lazily, one per exact item class.
     */
    public ContactItemPool() {
        super();
        this.pools = new HashMap<Class<? extends ContactItem>, Queue<ContactItem>>();
    }

    /**
     * A map accessor factory that lazily creates the queue for the given value if one doesn't exist yet.
     */
    private static Queue<ContactItem> getQueue(Map<Class<? extends ContactItem>, Queue<ContactItem>> receiver, Class<? extends ContactItem> key) {
        // Creates and stores an empty queue on first use of a class, so callers never get null.
        Queue<ContactItem> result = receiver.get(key);
        if (result == null) {
            result = new LinkedList<ContactItem>();
            receiver.put(key, result);
        }
        return result;
    }

    /**
     * Obtains a recycled {@link ContactListRow} or creates a new one.
     *
     * @param unwrappedData New Account2 data to bind to the item.
     */
    public final synchronized ContactItem obtain(Account2 unwrappedData, ContactAvatarProvider contactAvatarProvider) {
        // Only ContactListRow instances are ever taken out; items of other classes are stored by
        // recycle but never reused here.
        Queue<ContactItem> contactPool = getQueue(this.pools, ContactListRow.class);
        ContactItem result = contactPool.poll();
        if (result != null) {
            ((ContactListRow) result).contact = unwrappedData;
        } else {
            result = new ContactListRow(unwrappedData, contactAvatarProvider);
        }
        return result;
    }

    /**
     * Recycles the given objects that can potentially be reused and places them to internal pools.
     *
     * @param source Items to place in recycling queues.
     */
    public final synchronized void recycle(ContactItem[] source) {
        // A null array is ignored; a null element would throw on getClass.
        if (source != null) {
            // Iterate through all given contacts and place them in respective pools
            for (ContactItem current : source) {
                // Keyed by the runtime class, so subclasses fill separate queues.
                getQueue(this.pools, current.getClass()).offer(current);
            }
        }
    }
}
