/*
 * Wraps a copy-on-write set of listener objects; notifyListeners walks over a snapshot of that
 * set.
 */
package unique.packagename;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerSet {

    private CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<>();


    public final void notifyListeners() {

        // listeners are iterated without being invoked
        for (Object listener : this.listeners) {
        }
    }
}
