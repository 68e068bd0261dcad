/*
 * Reads people from Android's Contacts.People provider and turns each one with a non-null name
 * into a NullSafeStringHolder carrying its name and phone or contact-method URIs. loadContactsInto
 * fills the cache in a fixed order. The people query builds both the name-sorted array and the id
 * map first. Phone rows and then contact-method rows are attached by looking up their person id in
 * that map, so rows for unnamed or unknown people are dropped. createContact rebuilds one contact
 * from its id, keys are the decimal text of ids, and notifyListeners empties the avatar loader
 * before listeners run.
 */
package unique.packagename.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts;

import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;

import java.util.HashMap;

import unique.packagename.VippieApplication;
import unique.packagename.util.BitmapCallback;
import unique.packagename.util.BitmapLoader;
import unique.packagename.util.BitmapSource;

/**
 * Android contact directory implementation
 */
public final class AndroidContactsSource extends ContactsRepository {

    AndroidContactsSource() {
        Log2.debug();
    }

    @Override
    public Uri getContentUri() {
        return Contacts.People.CONTENT_URI;
    }

    @Override
    protected long getIdForKey(String key) {
        // Keys are the decimal text that getKeyForId produces, so id 42 round-trips as "42" and
        // back to 42; any non-numeric key makes Long.valueOf throw NumberFormatException.
        return Long.valueOf(key);
    }

    @Override
    protected String getKeyForId(long id) {
        return String.valueOf(id);
    }

    @Override
    protected Account2 createContact(long id, Account2 previous) {
        // Starting from previous means the caller's existing object comes back unchanged when the
        // person row is missing or has a null name.
        Account2 contact = previous;

        Uri contactInfoUri = ContentUris.withAppendedId(getContentUri(), id);

        // The row URI is the people URI with the id appended, and only the name column is read
        // from it.
        Cursor cursor = resolver.query(contactInfoUri, new String[] {
                Contacts.People.NAME
        }, null, null, null);

        if (cursor.moveToFirst()) {
            String name = cursor.getString(0);
            if (name != null) {
                // Contacts without a name are skipped.
                NullSafeStringHolder holder = new NullSafeStringHolder();
                holder.id = id;

                holder.setName(name);

                // Phones
                Cursor phoneCur = VippieApplication.getResolver().query(Contacts.Phones.CONTENT_URI, new String[] {
                                        Contacts.PhonesColumns.NUMBER,
                                        Contacts.PhonesColumns.TYPE
                                    },
                        "person = " + id, null, Contacts.PhonesColumns.TYPE);
                // Phones are queried by person id and sorted by Android phone type, so addUri
                // receives them in ascending type order, each with its type mapped through
                // mapPhoneType.
                while (phoneCur.moveToNext()) {
                    holder.addUri(phoneCur.getString(0),
                            mapPhoneType(phoneCur.getInt(1)));
                }
                phoneCur.close();

                contact = holder;
            }
        }
        cursor.close();

        return contact;
    }

    /**
     * Load avatar for the contact.
     */
    @Override
    public Bitmap loadAvatar(Account2 contact, BitmapCallback<Account2> callback) {
        // A null contact or one whose id is -1 gets null; otherwise the loader's result is
        // returned as is and the callback is handed on to it.
        return contact != null && contact.id != -1 ? bitmapCache.load(contact, callback) : null;
    }

    /**
     * notifyListeners clears this loader before listeners are told of a change.
     */
    private final BitmapLoader<Account2> bitmapCache = new BitmapLoader<Account2>(new BitmapSource[0]);

    @Override
    public Bitmap loadUriAvatar(AccountUri uri, BitmapCallback<AccountUri> callback) {
        // Always returns null and never calls the callback, so URI-based avatars come only from
        // other sources.
        Log2.warning();
        return null;
    }

    @Override
    protected String lookupSipNumber(String username) {
        // The username is URI-encoded before being appended, so characters such as spaces or
        // slashes cannot break the filter path.
        Uri baseUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
                Uri.encode(username));

        String[] columns = new String[] {
            "person"
        };

        Cursor data = resolver.query(baseUri, columns, null, null, null);

        // Only the first matching phone row counts; null is returned when no row matches, and the
        // cursor is closed on both paths.
        if (data.moveToFirst()) {
            long contactId = data.getLong(0);
            data.close();
            // Returns the first matching person id as text, the same form getIdForKey expects.
            return String.valueOf(contactId);
        } else {
            data.close();
            return null;
        }
    }

    @Override
    protected void loadContactsInto(ContactCache cache) {
        // Rows are sorted by name ascending, so cache.contacts ends up in name order.
        Cursor data = resolver.query(getContentUri(), new String[] {
                Contacts.People._ID, Contacts.People.NAME
        }, null, null, Contacts.People.NAME + " asc");

        // The row count is an upper bound on both the map and the array, because unnamed rows are
        // skipped below.
        cache.contactsById = new HashMap<Long, Account2>(data.getCount());
        Account2[] contacts = new Account2[data.getCount()];
        int i = 0;
        while (data.moveToNext()) {
            long id = data.getLong(0);
            String name = data.getString(1);

            // Contacts without a name are not added to the cache.
            if (name != null) {
                NullSafeStringHolder contact = new NullSafeStringHolder();
                contact.id = id;

                contact.setName(name);

                contacts[i++] = contact;
                cache.contactsById.put(contact.id, contact);
            }
        }

        // The array is trimmed only when rows were skipped; for example 5 rows with 2 null names
        // leave i = 3, so a 3-element copy replaces the 5-slot array and no null slots remain.
        if (i == data.getCount()) {
            cache.contacts = contacts;
        } else {
            cache.contacts = new Account2[i]; // contacts without a name were skipped
            System.arraycopy(contacts, 0, cache.contacts, 0, i);
        }
        data.close();

        // PersonId in this cursor corresponds to Contacts._ID, so we match it to pre-loaded map of contacts
        data = resolver.query(Contacts.Phones.CONTENT_URI, new String[] {
                "person", Contacts.PhonesColumns.NUMBER, Contacts.PhonesColumns.TYPE,
                },
                null, null, "person");

        // Holds the last holder looked up. Because phone rows are sorted by person, consecutive
        // numbers of one person reuse it and the map is read only when the person id changes.
        NullSafeStringHolder contact = null;

        mainLoop:
        while (data.moveToNext()) {
            long id = data.getLong(0);
            if (contact == null || contact.id != id) {
                contact = (NullSafeStringHolder) cache.contactsById.get(id);
                // Phones whose person is not in the map, such as people skipped for having no
                // name, are ignored.
                if (contact == null) {
                    continue mainLoop;
                }
            }

            contact.addUri(data.getString(1),
                    mapPhoneType(data.getInt(2)));
        }

        data.close();

        // Contact methods

        loadContactMethods(cache);

    }

    private void loadContactMethods(ContactCache cache) {
        // Selects contact-method rows whose aux data contains the bound argument as a substring;
        // the argument goes through a placeholder rather than being concatenated.
        String whereClause = Contacts.ContactMethods.AUX_DATA + " LIKE ?";
        String[] whereArgs = {
                "%pre:7%"
        };

        Cursor contactMethods = null;

        try {
            contactMethods = resolver.query(Contacts.ContactMethods.CONTENT_URI, new String[] {
                    "person", Contacts.ContactMethodsColumns.DATA
            }, whereClause, whereArgs, null);

            NullSafeStringHolder contact = null;
            // These rows are not sorted, so the cached holder is reused only while consecutive
            // rows share a person, and column indexes are looked up by name on every row.
            while (contactMethods.moveToNext()) {
                long personId = contactMethods.getLong(contactMethods
                        .getColumnIndex("person"));
                if (contact == null || contact.id != personId) {
                    contact = (NullSafeStringHolder) cache.contactsById.get(personId);
                }
                if (contact != null) {
                    String username = contactMethods.getString(contactMethods
                            .getColumnIndex(Contacts.ContactMethodsColumns.DATA));

                    // Contact-method entries get type -1, the same value mapPhoneType gives
                    // unmapped phone types.
                    contact.addUri(username, -1);
                }
            }
        } catch (Exception e) {
            // Any exception during the query or the loop is logged and swallowed; URIs already
            // added stay on their contacts, and finally still closes the cursor.
            Log2.info(e);
        } finally {
            if (contactMethods != null) {
                contactMethods.close();
            }
        }
    }

    @Override
    public long getNewContactId() {
        // Sorting ids in descending order makes the first row the largest _ID currently stored; -1
        // is returned when the table has no people.
        Cursor phoneCur = resolver.query(Contacts.People.CONTENT_URI, new String[] {
                Contacts.People._ID
        }, null, null, Contacts.People._ID + " DESC");
        long newId = phoneCur.moveToFirst() ? phoneCur.getLong(0) : -1;
        phoneCur.close();
        return newId;
    }

    @Override
    public boolean removeAccount(Account2 contact) {
        // Deletes by _ID through a placeholder, and reports success when at least one row was
        // removed.
        int deleted = resolver.delete(Contacts.People.CONTENT_URI,
                Contacts.People._ID + "=?", new String[] {
                    String.valueOf(contact.id)
                }
                );
        String.format("Contact %s removed: %b", contact.name, deleted > 0);
        Log2.verbose();
        return deleted > 0;
    }

    /**
     * Maps android phone types to generic phone types
     */
    private static int mapPhoneType(int androidType) {
        // Only home, mobile and work are mapped, to 2, 4 and 3 in the order home 2, mobile 3, work
        // 4; every other Android type, including other and custom, becomes -1.
        switch (androidType) {
            case Contacts.PhonesColumns.TYPE_HOME:
                return 2;
            case Contacts.PhonesColumns.TYPE_MOBILE:
                return 3;
            case Contacts.PhonesColumns.TYPE_WORK:
                return 4;
            default:
                return -1;
        }
    }

    @Override
    public String normalizeKey(String key) {
        // Translates the four insert-intent keys to short names, for example "intent_insert_phone"
        // to "phone"; any other key, including null, throws IllegalArgumentException.
        if ("intent_insert_name".equals(key)) {
            return "name";
        } else if ("intent_insert_phone".equals(key)) {
            return "phone";
        } else if ("intent_insert_im_protocol".equals(key)) {
            return "im_protocol";
        } else if ("intent_insert_im_handle".equals(key)) {
            return "im_handle";
        }
        throw new IllegalArgumentException();
    }

    @Override
    protected void notifyListeners() {
        // The cache is emptied before super runs, so listeners that reload avatars in response
        // find nothing cached from before the change.
        bitmapCache.clearCache();

        super.notifyListeners();
    }

    @Override
    public boolean hasAccount(String phone) {
        // This source reports no phone as a known account and returns type 0 for every contact.
        return false;
    }

    @Override
    public int getContactType(Account2 contact, boolean showVippieBadge) {
        return 0;
    }
}
