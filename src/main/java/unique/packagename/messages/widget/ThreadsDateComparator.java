/*
 * Orders message threads newest first by the date of each thread's last message: the arguments are
 * compared in reverse, so a later date sorts earlier.
 */
package unique.packagename.messages.widget;

import com.jalvatra.messages.MessageThread;

import java.util.Comparator;

final class ThreadsDateComparator implements Comparator {

    final ThreadsListAdapter adapter;

    ThreadsDateComparator(ThreadsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        MessageThread mt1 = (MessageThread) object1;
        MessageThread mt2 = (MessageThread) object2;
        return mt2.getLastMessage().date.compareTo(mt1.getLastMessage().date);
    }
}
