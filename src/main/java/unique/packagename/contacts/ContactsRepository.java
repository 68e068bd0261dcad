/*
 * Keeps the SIP login, SIP number and default number of contacts in a local "contacts" table keyed
 * by lookup key, and overlays them on contacts a subclass reads from a content URI. One shared
 * instance is chosen by platform version and watches that URI, so any change there clears the
 * cache. Reads go through ensureCacheLoaded, which loads everything once, merges the table rows
 * and drops rows whose key no longer resolves. addAccount writes the table, then clears the cache
 * and notifies listeners.
 */
package unique.packagename.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountListener;
import com.jalvatra.account.AccountManager2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.AppDatabase;
import unique.packagename.VippieApplication;
import unique.packagename.util.BitmapCallback;
import unique.packagename.util.DeviceUtils;
import unique.packagename.util.StringUtils2;

/** Base contacts repository: keeps SIP data of contacts in a local table and caches the contacts. */
public abstract class ContactsRepository implements AccountManager2 {

	/**
	 * Column order matters: fillContact reads sip_login, sip_number and defoult_number at
	 * positions 1, 2 and 3.
	 */
	private static final String[] columns = new String[] { "key", "sip_login", "sip_number", "defoult_number" };
	/**
	 * getInstance assigns this only after the subclass constructor returns, so that first
	 * constructor still sees null.
	 */
	private static ContactsRepository instance;
	protected ContentResolver resolver;
	// Caches all Contact data; any observed change resets it.
	private ContactCache cache = new ContactCache();
	private ContactsChangeObserver observer;
	/**
	 * Duplicate registrations collapse, and listeners may add or remove themselves while
	 * notifyListeners iterates.
	 */
	private CopyOnWriteArraySet<AccountListener> listeners = new CopyOnWriteArraySet<>();
	private SQLiteDatabase database;

	/**
	 * Returns the shared repository, created on first use.
	 */
	public static ContactsRepository getInstance() {
		synchronized (ContactsRepository.class) {
			if (ContactsRepository.instance == null) {
				if (DeviceUtils.getSdkVersion() >= 5) {
					instance = new AndroidContactsDataSource();
				} else {
					instance = new AndroidContactsSource();
				}
			}
		}
		return instance;
	}

	protected ContactsRepository() {
		super();
		// Setup runs only while no shared instance exists; the true flag also reports changes
		// under child URIs of the content URI.
		if (ContactsRepository.instance == null) {
			this.resolver = VippieApplication.getResolver();
			observer = new ContactsChangeObserver(this);
			this.resolver.registerContentObserver(getContentUri(), true, observer);
			database = AppDatabase.getDatabase();
			invalidateCache();
		}
	}

	protected abstract Uri getContentUri();

	@Override
	public final void addListener(AccountListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(AccountListener listener) {
		listeners.remove(listener);
	}

	/**
	 * {@inheritDoc} Stores the contact's SIP number and default number in the local table, or removes its row when
	 * the contact has no SIP address.
	 */
	@Override
	public final void addAccount(Account2 account) {
		boolean updated = false;
		String key = getKeyForId(account.id);
		Cursor cursor = database.query(true, "contacts", new String[] { "key" }, "key LIKE ?",
				new String[] { key }, null, null, null, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		SipUri sip = null;
		// The first URI of type 1 is taken as the SIP address.
		for (AccountUri uri : account.uris) {
			if (uri.type == 1) {
				sip = uri.uri;
				break;
			}
		}
		// With no SIP address and no row, nothing changes and no listener is notified.
		if (sip == null) {
			if (exists) {
				deleteContact(key);
				updated = true;
			}
		} else {
			String sipNumber = sip.user;
			String defoultNumber = account.defaultNumber;
			if (exists) {
				ContentValues values = new ContentValues();
				// A null SIP user keeps any stored sip_number, while defoult_number is always
				// written, even when null.
				if (sipNumber != null) values.put("sip_number", sipNumber);
				values.put("defoult_number", defoultNumber);
				database.update("contacts", values, "key LIKE ?", new String[] { key });
				updated = true;
			} else {
				ContentValues values = new ContentValues();
				values.put("key", key);
				if (sipNumber != null) values.put("sip_number", sipNumber);
				values.put("defoult_number", defoultNumber);
				database.insert("contacts", null, values);
				updated = true;
			}
		}
		if (updated) {
			invalidateCache();
			notifyListeners();
		}
	}

	@Override
	public final Intent createAccountIntent(Account2 account) {
		Uri baseUri = getContentUri();
		Uri uri = ContentUris.withAppendedId(baseUri, account.id);
		return new Intent(Intent.ACTION_EDIT, uri);
	}

	@Override
	public final Intent createIntent() {
		Uri uri = getContentUri();
		return new Intent(Intent.ACTION_INSERT, uri);
	}

	@Override
	public final Intent createPickIntent() {
		Uri uri = getContentUri();
		return new Intent(Intent.ACTION_PICK, uri);
	}

	/** {@inheritDoc} Returns the contact with the id given by {@link #getNewContactId()}. */
	@Override
	public final Account2 getDefaultAccount() {
		long id = getNewContactId();
		return findAccountById(id, true);
	}

	/**
	 * Loads all contacts into the cache and adds the SIP data of the local table, unless already loaded.
	 */
	private synchronized void ensureCacheLoaded() {
		if (this.cache.loaded) return;
		Log2.info();

		final long start = System.currentTimeMillis();
		loadContactsInto(this.cache);

		Cursor cursor = database.query(true, "contacts", columns, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String key = cursor.getString(0);
			long id = -1;
			// If the key map is missing or lacks the key, the subclass resolves the id, which may
			// come back negative.
			if (cache.contactsByKey != null) {
				Account2 contact = cache.contactsByKey.get(key);
				if (contact != null) {
					id = contact.id;
				}
			}
			if (id < 0) {
				id = getIdForKey(key);
			}
			// Relies on loadContactsInto having set contactsById; a found id without a cached
			// contact is skipped.
			fillContact(cursor, key, id, cache.contactsById.get(id));
		}
		cursor.close();
		// Set only after every row is merged, so an exception part-way leaves the cache unloaded
		// and the next read retries.
		this.cache.loaded = true;
		new StringBuilder("ContactsRepository: Caching contacts took: ")
				.append(System.currentTimeMillis() - start).append("ms");
		Log2.info();
	}

	/**
	 * Clears the cached contacts.
	 */
	public final synchronized void invalidateCache() {
		this.cache.loaded = false;
		this.cache.contactsById = null;
		this.cache.contactsByKey = null;
		this.cache.contacts = new Account2[0];
		this.cache.contactsBySip = null;
	}

	/** {@inheritDoc} Returns all contacts, loading them into the cache first if needed. */
	@Override
	public final Account2[] getAccounts() {
		ensureCacheLoaded();
		return this.cache.contacts;
	}

	/** {@inheritDoc} Finds a contact by id, from the cache if allowed and loaded. */
	@Override
	public final Account2 findAccountById(long id, boolean useCache) {
		Account2 contact = null;
		// The maps are null until a full load, so the cache is consulted only after one.
		if (useCache && this.cache.loaded) {
			contact = this.cache.contactsById.get(id);
		}
		// A negative id, or an id with no key, yields null without querying the table.
		if ((contact == null) && (id >= 0)) {
			String key = getKeyForId(id);
			if (key != null) {
				// A fresh contact is built, not the cached one; with no table row it carries no
				// SIP data from the table.
				contact = createContact(id, null);
				Cursor cursor = database.query(true, "contacts", columns, "key LIKE ?", new String[] { key }, null,
						null, null, null);
				if (cursor.moveToFirst()) {
					fillContact(cursor, key, id < 0 ? getIdForKey(key) : id, contact);
				}
				cursor.close();
			}
		}
		return contact;
	}

	/** {@inheritDoc} Finds a contact by SIP login or number. */
	@Override
	public final Account2 findAccountByKey(String key, boolean useCache) {
		Account2 contact = null;
		// type matters only for a placeholder: -1 after a table hit or a thrown lookup, 6 once
		// keysBySip is tried, otherwise 1.
		int type = 1;
		// Lookup order: cached SIP map, local table, lookupSipNumber, then the keysBySip map.
		if (this.cache.contactsBySip != null) {
			contact = this.cache.contactsBySip.get(key);
		}
		if (contact == null) {
			// The third pattern also matches numbers stored with a leading plus, so key 123 finds
			// a row holding +123.
			Cursor cursor = database.query(true, "contacts", new String[] { "key" },
					"sip_login LIKE ? OR sip_number LIKE ? OR sip_number LIKE ?", new String[] {
					key, key, "+" + key }, null, null, null, null);
			String contactKey = null;
			if (cursor.moveToFirst()) {
				contactKey = cursor.getString(0);
			}
			cursor.close();
			if (contactKey != null) {
				type = -1;
			} else {
				// A thrown lookup is logged, counted as a miss, and skips the keysBySip fallback.
				try {
					contactKey = lookupSipNumber(key);
				} catch (Exception e) {
					type = -1;
					Log2.info(e);
				}
				// Fall back on the cached keys by SIP address
				if (contactKey == null && type != -1) {
					try {
						contactKey = this.cache.keysBySip != null ? this.cache.keysBySip.get(key) : null;
						type = 6;
					} catch (Exception e) {
						Log2.info(e);
					}
				}
			}

			if (contactKey != null) {
				long id = getIdForKey(contactKey);
				contact = (NullSafeStringHolder) findAccountById(id, useCache);
			}
			// Example: key 555 with no row, a null lookup and no keysBySip entry gives a
			// placeholder holding URI 555 of type 6; a blank key gets no URI.
			if (contact == null) {
				NullSafeStringHolder holder = new NullSafeStringHolder();
				if (!StringUtils2.isBlank(key)) {
					holder.addUri(key, type);
				}
				contact = holder;
			}
			// Placeholders are cached too, so repeated misses skip the database until
			// invalidation.
			if (this.cache.contactsBySip != null) {
				this.cache.contactsBySip.put(key, contact);
			}
		}
		return contact;
	}

	private Account2 fillContact(Cursor cursor, String key, long id, Account2 contact) {
		if (id >= 0) {
			if (contact != null) {
				String sipLogin = cursor.getString(1);
				String sipNumber = cursor.getString(2);
				String defoultNumber = cursor.getString(3);
				// The SIP number wins; the login is used only when the number is null or empty.
				SipUri sip = SipUri.parse(isEmpty(sipNumber) ? sipLogin : sipNumber);
				boolean found = false;
				for (AccountUri uri : contact.uris) {
					if (uri.type == 1) {
						uri.uri = sip;
						found = true;
						break;
					}
				}
				// A new SIP URI goes first, flagged with matchesKey on its user.
				if (!found) {
					contact.uris.add(0, new AccountUri(sip, 1, contact.matchesKey(sip.user)));
				}
				if (isEmpty(defoultNumber)) {
					contact.setDefaultNumber("");
				} else {
					contact.setDefaultNumber(defoultNumber);
				}
			}
		} else {
			// A negative id means the key no longer resolves to a contact, so its row is removed.
			deleteContact(key);
		}
		return contact;
	}

	private void deleteContact(String key) {
		database.delete("contacts", "key LIKE ?", new String[] { key });
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	protected void notifyListeners() {
		for (AccountListener listener : listeners) {
			listener.onAccountChanged();
		}
	}

	@Override
	public abstract Bitmap loadAvatar(Account2 account, BitmapCallback<Account2> callback);

	public abstract long getNewContactId();

	protected abstract Account2 createContact(long id, Account2 contact);

	protected abstract String getKeyForId(long id);

	protected abstract void loadContactsInto(final ContactCache cache);

	/**
	 * A negative result marks the key unknown, which makes cache loading delete its row.
	 */
	protected abstract long getIdForKey(String key);

	protected abstract String lookupSipNumber(String sip);

	public abstract int getContactType(Account2 contact, boolean checkGoogle);

}// End-class
