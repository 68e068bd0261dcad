package unique.packagename.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.jalvatra.account.Account2;
import com.jalvatra.account.AccountUri;
import com.jalvatra.log.Log2;

import java.util.ArrayList;
import java.util.HashMap;

import unique.packagename.VippieApplication;
import unique.packagename.util.BitmapCallback;
import unique.packagename.util.BitmapLoader;
import unique.packagename.util.BitmapSource;
import unique.packagename.util.StringUtils2;

/**
 * Contacts repository backed by the Android contacts provider, with separate avatar caches for
 * whole contacts and single numbers.
 */
public final class AndroidContactsDataSource extends ContactsRepository {
    private final BitmapLoader<Account2> contactAvatarCache;
    private final BitmapLoader<AccountUri> phoneAvatarCache;

    @SuppressWarnings("unchecked")
    AndroidContactsDataSource() {
        super();
        Log2.debug();

        // Sources are tried in array order, so a file avatar is preferred over the provider photo.
        final BitmapSource[] contactSources = new BitmapSource[] { new ContactFileImageLoader(), new ContactPhotoLoader() };
        contactAvatarCache = new BitmapLoader<Account2>(contactSources);

        // Same order for numbers: file avatar first, then the photo of the contact matching the
        // number.
        final BitmapSource[] phoneSources = new BitmapSource[] { new PhoneAvatarLoader(), new PhoneContactPhotoLoader() };
        phoneAvatarCache = new BitmapLoader<AccountUri>(phoneSources);
    }

    @Override
    public Uri getContentUri() {
        return Contacts.CONTENT_URI;
    }

    @Override
    protected long getIdForKey(String origKey) {
        final Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, origKey);
        final Cursor c = resolver.query(uri, new String[]{Contacts._ID}, null, null, null);
        // -1 is returned when the lookup key matches no contact or the query yields no cursor.
        long contactId = -1;
        if (c != null) {
            if (c.moveToFirst())
                contactId = c.getLong(0);
            c.close();
        }

        return contactId;
    }

    @Override
    protected String getKeyForId(long id) {
        final Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);

        // Unlike getIdForKey, the cursor is not null checked here.
        final Cursor c = resolver.query(uri, new String[]{Contacts.LOOKUP_KEY}, null, null, null);
        String key = null;
        if (c.moveToFirst()) {
            key = c.getString(0);
        }
        c.close();

        return key;
    }

    @Override
    protected Account2 createContact(long id, Account2 def) {
        final Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);

        final Cursor c = resolver.query(uri, new String[]{Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER}, null, null, null);
        Account2 account;
        // A missing contact returns the caller's default rather than null.
        if (c.moveToFirst()) {
            account = new NullSafeStringHolder();
            ((NullSafeStringHolder) account).id = id;
            ((NullSafeStringHolder) account).setName(c.getString(0));

            // phone holder
            final int hasPhoneNumber = c.getInt(1);
            // The phone query is skipped when the provider reports no numbers, saving a second
            // query.
            if (hasPhoneNumber != 0) {
                // we have some phones for this contact
                final ContentResolver contentResolver = VippieApplication.getResolver();

                // now let's get data
                final Cursor phones = contentResolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER,
                        Phone.TYPE}, Phone.CONTACT_ID + " = " + id, null, Phone.TYPE);
                while (phones.moveToNext()) {
                    // and now lets add data
                    final String number = phones.getString(0);
                    final int type = phones.getInt(1);

                    ((NullSafeStringHolder) account).addUri(number, mapPhoneType(type));
                }
                phones.close();
            }
        } else {
            account = def;
        }

        c.close();
        return account;
    }

    @Override
    public Bitmap loadAvatar(Account2 c, BitmapCallback<Account2> callback) {
        Bitmap avatar = null;
        // Id -1 marks an account with no provider contact, so no avatar lookup is attempted.
        if ((c != null) && (c.id != -1)) {
            avatar = contactAvatarCache.load(c, callback);
        }
        return avatar;
    }

    @Override
    public Bitmap loadUriAvatar(AccountUri data, BitmapCallback<AccountUri> callback) {
        Bitmap avatar = null;
        if (data != null) {
            avatar = phoneAvatarCache.load(data, callback);
        }
        return avatar;
    }

    @Override
    public String lookupSipNumber(String key) {
        String login = null;
        // The key is URI encoded because it is appended as a path segment; the result is a lookup
        // key, not a login.
        final Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(key));

        final Cursor c = resolver.query(uri, new String[]{Contacts.LOOKUP_KEY}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                login = c.getString(0);
            }
            c.close();
        }

        return login;
    }

    /**
     * Map Android phone numbers to our internal constants.
     * 
     * @param androidType one of {@link Phone} numbers
     * @return the internal phone type, or -1 for any other type
     */
    private static int mapPhoneType(int androidType) {
        // TODO use switch?
        int type = -1;
        // Home, mobile and work map to 2, 3 and 4; every other Android type maps to -1.
        if (androidType == Phone.TYPE_HOME) {
            type = 2;
        } else if (androidType == Phone.TYPE_MOBILE) {
            type = 3;
        } else if (androidType == Phone.TYPE_WORK) {
            type = 4;
        }
        return type;
    }

    @Override
    protected void loadContactsInto(ContactCache cache) {

        // Sorted case-insensitively by name, so cache.contacts keeps this display order.
        final Cursor allContacts = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Contacts.STARRED},
                null, null, "UPPER(" + Contacts.DISPLAY_NAME + ") COLLATE LOCALIZED ASC");

        // Maps are sized at twice the row count to avoid rehashing while filling.
        cache.contactsById = new HashMap<Long, Account2>(2 * allContacts.getCount());
        cache.contactsByKey = new HashMap<String, Account2>(2 * allContacts.getCount());
        // The array length equals the row count, so every slot is filled by the loop below.
        cache.contacts = new Account2[allContacts.getCount()];

        // first iterate all misc contacts
        int i = 0;
        while (allContacts.moveToNext()) {
            final NullSafeStringHolder account = new NullSafeStringHolder();
            account.id = allContacts.getLong(0);
            account.setName(allContacts.getString(1));
            account.enabled = allContacts.getInt(3) > 0;

            // add key to map as well
            final String lookupKey = allContacts.getString(2);
            account.key = lookupKey;

            cache.contacts[i] = account;
            // A repeated lookup key overwrites the earlier map entry, though both stay in the
            // array.
            cache.contactsByKey.put(lookupKey, account);
            cache.contactsById.put(account.id, account);
            i++;
        }
        allContacts.close();

        /* Pick contact's phones - sort them by contact id */
        final Cursor phones = resolver.query(Phone.CONTENT_URI, new String[]{
                Phone.CONTACT_ID, // 0
                Phone.NUMBER, // 1
                Phone.TYPE // 2
        }, null, null, Phone.CONTACT_ID + ", " + Phone.TYPE);
        // Phones arrive sorted by contact id, so the last matched contact is reused until the id
        // changes, saving map lookups.
        Account2 phoneContact = null;
        while (phones.moveToNext()) {
            // now lets match it with existing contact
            // get info from cursor
            final long contactId = phones.getLong(0);
            // alter current object if current contactID is invalid but if it matches id from cursor. avoid compare as account2 might be null
            if ((phoneContact == null) || (phoneContact.id != contactId)) {
                // try to find it in cache
                phoneContact = cache.contactsById.get(contactId);
            }

            // here, phone contacts doesn't have to go together with our contacts so it can be null
            if (phoneContact != null) {
                // create new uri object and fill, and add to its contact
                final int androidType = phones.getInt(2);
                final String number = phones.getString(1);
                final int type = mapPhoneType(androidType);

                // Empty numbers are dropped; a phone of a contact not in the cache is ignored.
                if (!StringUtils2.isEmpty(number)) {
                    ((NullSafeStringHolder) phoneContact).addUri(number, type);
                }
            }
        }
        phones.close();
        // Must run after the id map is filled, since both loaders attach data to cached contacts
        // only.
        loadSecondaryNumbers(cache);
        /* Load IM handles whose data6 matches the account type */
        loadImHandles(cache);
        // Starts empty on every reload.
        cache.contactsBySip = new HashMap<String, Account2>();
    }

    private void loadImHandles(ContactCache cache) {

        final String mimetype = "vnd.android.cursor.item/im";
        final String account_type = "%Open Call%";

        Cursor imContacts = null;
        try {
            imContacts = resolver.query(Data.CONTENT_URI, new String[]{Data.CONTACT_ID, Data.DATA1, Data.LOOKUP_KEY}, Data.MIMETYPE + " = ? AND "
                    + "data6" + " LIKE ?", new String[]{mimetype, account_type}, Data.CONTACT_ID);

            // Replaced on each load, so stale handles do not survive a reload.
            cache.keysBySip = new HashMap<String, String>(imContacts.getCount());

            Account2 imContact = null;
            String imAddress;
            String lookupKey;
            while (imContacts.moveToNext()) {
                // now lets match it with existing contact
                // get info from cursor
                final long contactId = imContacts.getLong(0);
                // alter current object if current contactID is invalid but if it matches id from cursor. avoid compare as account2 might be null
                if ((imContact == null) || (imContact.id != contactId)) {
                    // try to find it in cache
                    imContact = cache.contactsById.get(contactId);
                }
                // here, phone contacts doesn't have to go together with our contacts so it can be null
                if (imContact != null) {
                    imAddress = imContacts.getString(1);
                    Log2.error();

                    ((NullSafeStringHolder) imContact).addUri(imAddress, 6);
                    // Sip also should have an associated key in the lookup table
                    lookupKey = imContacts.getString(2);
                    // A repeated handle keeps the last lookup key seen.
                    cache.keysBySip.put(imAddress, lookupKey);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, leaving handles loaded so far in place.
            Log2.info(e);
        } finally {
            if (imContacts != null) {
                imContacts.close();
            }
        }
    }

    private void loadSecondaryNumbers(ContactCache cache) {
        Cursor secondaryNumbers = null;
        try {
            // Selects IM rows whose DATA5 column equals "7".
            String[] params = new String[]{"vnd.android.cursor.item/im", "7"};

            secondaryNumbers = resolver.query(Data.CONTENT_URI, new String[]{Data.CONTACT_ID, Data.DATA1, Data.DATA5}, Data.MIMETYPE + " = ? AND "
                    + Data.DATA5 + " = ?", params, Data.CONTACT_ID + ", " + Data.DATA5);

            Account2 secNumberContact = null;
            String value;
            while (secondaryNumbers.moveToNext()) {

                // now lets match it with existing contact
                // get info from cursor
                final long contactId = secondaryNumbers.getLong(0);
                // alter current object if current contactID is invalid but if it matches id from cursor. avoid compare as account2 might be null
                if ((secNumberContact == null) || (secNumberContact.id != contactId)) {
                    // try to find it in cache
                    secNumberContact = cache.contactsById.get(contactId);
                }

                // here, phone contacts doesn't have to go together with our contacts so it can be null
                if (secNumberContact != null) {
                    // create new uri object and fill, and add to its contact
                    value = secondaryNumbers.getString(1);
                    @SuppressWarnings("unused")
                    final int valueType = secondaryNumbers.getInt(2);

                    ((NullSafeStringHolder) secNumberContact).addUri(value, -1);

                }

            }
        } catch (Exception e) {
            // Errors are logged and swallowed so the rest of the cache load still completes.
            Log2.info(e);
        } finally {
            // safely close cursor
            if (secondaryNumbers != null) {
                secondaryNumbers.close();
            }
        }
    }

    @Override
    public long getNewContactId() {
        final Cursor cur = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, null, null, Contacts._ID + " DESC");
        // The first row of a query sorted by descending id holds the newest id; an empty table
        // yields -1.
        long newestId = -1;
        if (cur.moveToFirst())
            newestId = cur.getLong(0);
        cur.close();
        return newestId;
    }

    @Override
    public boolean removeAccount(Account2 account) {
        boolean status = true;

        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        final String orig_id = String.valueOf(account.id);
        // Deletes every raw contact under the aggregate id, which removes the aggregate contact.
        ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).withSelection(RawContacts.CONTACT_ID + "=?",
                new String[]{orig_id}).build());
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log2.info("Error while deleting", e);
            status = false;
        } catch (OperationApplicationException e) {
            Log2.info("Error while deleting", e);
            status = false;
        }
        return status;
    }

    @Override
    public String normalizeKey(String key) {
        String keyNormalized = null;
        // Any key outside these five throws IllegalArgumentException instead of returning null.
        if ("intent_insert_name".equals(key)) {
            keyNormalized = "name";
        } else if ("intent_insert_email".equals(key)) {
            keyNormalized = "email";
        } else if ("intent_insert_phone".equals(key)) {
            keyNormalized = "phone";
        } else if ("intent_insert_im_protocol".equals(key)) {
            keyNormalized = "im_protocol";
        } else if ("intent_insert_im_handle".equals(key)) {
            keyNormalized = "im_handle";
        } else {
            throw new IllegalArgumentException();
        }
        return keyNormalized;
    }

    @Override
    protected void notifyListeners() {
        /* Contact info might have changed, so the cache is invalid */
        contactAvatarCache.clearCache();
        super.notifyListeners();
    }

    @Override
    public boolean hasAccount(String handle) {
        return contactAvatarCache.removeByNumber(handle);
    }

    @Override
    public int getContactType(Account2 acc, boolean setFavoriteVal) {
        ContentValues updateValues = new ContentValues();
        // Writes STARRED as 1 or 0 and returns the number of rows updated.
        updateValues.put(Contacts.STARRED, setFavoriteVal ? 1 : 0);
        String[] whereClauseArgs = {acc.id + ""};
        return resolver.update(Contacts.CONTENT_URI, updateValues, Contacts._ID + "=?", whereClauseArgs);
    }
}
