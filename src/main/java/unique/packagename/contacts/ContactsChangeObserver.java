package unique.packagename.contacts;

import android.database.ContentObserver;

import com.jalvatra.log.Log2;

final class ContactsChangeObserver extends ContentObserver {

	final ContactsRepository repository;

	/**
	 * {@inheritDoc} Called when the registered Uri gets notification of a change. Invalidates the cache
	 * and notifies listeners.
	 */
	@Override
	public final void onChange(final boolean selfChange) {
            // Any change under the content URI drops the whole cache, not just the changed
            // contact.
            super.onChange(selfChange);
            Log2.info();
            repository.invalidateCache();
            repository.notifyListeners();
	}

        public ContactsChangeObserver(final ContactsRepository repository) {
            // A null handler means onChange is delivered on the thread that sends the
            // notification.
            super(null);
            this.repository = repository;
	}

}
