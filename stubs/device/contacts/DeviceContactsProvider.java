// Stand-in for the device's contacts provider ("com.android.contacts") and system call log
// ("call_log"), which Robolectric lacks: a small working provider over an in-memory SQLite
// database with the contacts, raw contacts, data rows (names, phones, IM, e-mail, photo), lookup,
// phone lookup, a picked phone row, vCard stream, photo stream, applyBatch and calls the app reads and writes.
// The start and the tests register it under both authorities.
package device.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Photo;

public class DeviceContactsProvider extends ContentProvider {

	public static final String CONTACTS = ContactsContract.AUTHORITY;
	public static final String CALL_LOG = "call_log";

	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String EMAIL = "vnd.android.cursor.item/email_v2";
	private static final String PHOTO = "vnd.android.cursor.item/photo";

	private static final int CONTACTS_DIR = 1, CONTACT = 2, LOOKUP = 3, PHOTO_OF = 4, VCARD = 5, PHONES = 6,
			DATA = 7, RAW = 8, PHONE_LOOKUP = 9, CALLS = 10, PHONE_ROW = 11;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI(CONTACTS, "contacts", CONTACTS_DIR);
		matcher.addURI(CONTACTS, "contacts/as_vcard/*", VCARD);
		matcher.addURI(CONTACTS, "contacts/lookup/*", LOOKUP);
		matcher.addURI(CONTACTS, "contacts/lookup/*/#", CONTACT);
		matcher.addURI(CONTACTS, "contacts/#", CONTACT);
		matcher.addURI(CONTACTS, "contacts/#/photo", PHOTO_OF);
		matcher.addURI(CONTACTS, "data/phones", PHONES);
		matcher.addURI(CONTACTS, "data/phones/#", PHONE_ROW);
		matcher.addURI(CONTACTS, "data", DATA);
		matcher.addURI(CONTACTS, "raw_contacts", RAW);
		matcher.addURI(CONTACTS, "phone_lookup/*", PHONE_LOOKUP);
		matcher.addURI(CALL_LOG, "calls", CALLS);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, starred INTEGER DEFAULT 0)");
				d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, account_type TEXT)");
				d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT,"
						+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data15 BLOB)");
				d.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT)");
				d.execSQL("CREATE VIEW contacts_view AS SELECT c.*, EXISTS (SELECT 1 FROM data d WHERE d.contact_id = c._id AND d.mimetype = '"
						+ PHONE + "') AS has_phone_number FROM contacts c");
				d.execSQL("CREATE VIEW data_view AS SELECT d.*, c.lookup AS lookup, c.display_name AS display_name FROM data d JOIN contacts c ON c._id = d.contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/** Android's LOCALIZED collation is not known to plain SQLite. */
	private static String order(String sortOrder) {
		return sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
	}

	private static String and(String selection, String extra) {
		return selection == null || selection.isEmpty() ? extra : "(" + selection + ") AND " + extra;
	}

	private static String[] args(String[] selectionArgs, String... extra) {
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + extra.length];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, all, 0, n);
		}
		System.arraycopy(extra, 0, all, n, extra.length);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c;
		switch (matcher.match(uri)) {
			case CONTACTS_DIR:
				c = db.query("contacts_view", projection, selection, selectionArgs, null, null, order(sortOrder));
				break;
			case CONTACT:
				c = db.query("contacts_view", projection, and(selection, "_id = ?"), args(selectionArgs, uri.getLastPathSegment()), null, null, order(sortOrder));
				break;
			case LOOKUP:
				c = db.query("contacts_view", projection, and(selection, "lookup = ?"), args(selectionArgs, uri.getLastPathSegment()), null, null, order(sortOrder));
				break;
			case PHOTO_OF:
				c = db.query("data", projection, "contact_id = ? AND mimetype = ?", new String[] {uri.getPathSegments().get(1), PHOTO}, null, null, null);
				break;
			case PHONES:
				c = db.query("data_view", projection, and(selection, "mimetype = ?"), args(selectionArgs, PHONE), null, null, order(sortOrder));
				break;
			case PHONE_ROW:
				c = db.query("data_view", projection, and(selection, "_id = ?"), args(selectionArgs, uri.getLastPathSegment()), null, null, order(sortOrder));
				break;
			case DATA:
				c = db.query("data_view", projection, selection, selectionArgs, null, null, order(sortOrder));
				break;
			case RAW:
				c = db.query("raw_contacts", projection, selection, selectionArgs, null, null, order(sortOrder));
				break;
			case PHONE_LOOKUP: {
				// The contacts with a number that matches as a device matches them (PhoneNumberUtils.compare).
				List<String> ids = new ArrayList<>();
				Cursor phones = db.query("data", new String[] {"contact_id", "data1"}, "mimetype = ?", new String[] {PHONE}, null, null, null);
				while (phones.moveToNext()) {
					if (PhoneNumberUtils.compare(phones.getString(1), uri.getLastPathSegment())) {
						ids.add(phones.getString(0));
					}
				}
				phones.close();
				c = db.query("contacts_view", projection, "_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")",
						ids.toArray(new String[0]), null, null, null);
				break;
			}
			case CALLS:
				c = db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (matcher.match(uri)) {
			case RAW: {
				ContentValues contact = new ContentValues();
				long contactId = db.insert("contacts", "display_name", contact);
				// The lookup key here is "lookup" followed by the contact id, unlike Android,
				// whose key is an opaque value built to find the contact again if its id changes.
				contact.put("lookup", "lookup" + contactId);
				db.update("contacts", contact, "_id = ?", new String[] {String.valueOf(contactId)});
				values.put("contact_id", contactId);
				id = db.insert("raw_contacts", null, values);
				break;
			}
			case DATA: {
				Cursor raw = db.query("raw_contacts", new String[] {"contact_id"}, "_id = ?",
						new String[] {values.getAsString("raw_contact_id")}, null, null, null);
				long contactId = raw.moveToFirst() ? raw.getLong(0) : -1;
				raw.close();
				values.put("contact_id", contactId);
				id = db.insert("data", null, values);
				// A contact's display name comes only from a name row's data1 here; Android also
				// takes one from a phone or e-mail row when the contact has no name.
				if (NAME.equals(values.getAsString("mimetype"))) {
					ContentValues name = new ContentValues();
					name.put("display_name", values.getAsString("data1"));
					db.update("contacts", name, "_id = ?", new String[] {String.valueOf(contactId)});
				}
				break;
			}
			case CALLS:
				id = db.insert("calls", null, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = matcher.match(uri);
		// Only contacts, data and calls can be updated; a raw_contacts URI throws here, though
		// Android's provider updates raw contacts as well.
		String table = match == CONTACTS_DIR ? "contacts" : match == DATA ? "data" : match == CALLS ? "calls" : null;
		if (table == null) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		int count = db.update(table, values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		switch (matcher.match(uri)) {
			case RAW: {
				// Raw contacts are deleted outright here, along with their data rows and contact,
				// unlike Android, which for a caller that is not a sync adapter only marks the raw
				// contact deleted.
				String ids = "SELECT contact_id FROM raw_contacts WHERE " + (selection == null ? "1" : selection);
				db.delete("data", "contact_id IN (" + ids + ")", selectionArgs);
				db.delete("contacts", "_id IN (" + ids + ")", selectionArgs);
				count = db.delete("raw_contacts", selection, selectionArgs);
				break;
			}
			case DATA:
				count = db.delete("data", selection, selectionArgs);
				break;
			case CALLS:
				count = db.delete("calls", selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
		notifyChange(uri);
		return count;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(
				CALL_LOG.equals(uri.getAuthority()) ? uri : ContactsContract.Contacts.CONTENT_URI, null);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI but the vCard one has a null MIME type here, unlike Android, which reports a
		// type for its contacts, data and call URIs.
		return matcher.match(uri) == VCARD ? ContactsContract.Contacts.CONTENT_VCARD_TYPE : null;
	}

	/** The contact of a lookup key as a vCard 3.0 text: name, phones, e-mails and photo. */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws java.io.FileNotFoundException {
		if (matcher.match(uri) != VCARD) {
			throw new java.io.FileNotFoundException(uri.toString());
		}
		Cursor c = db.query("data_view", new String[] {"display_name", "mimetype", "data1", "data15"}, "lookup = ?",
				new String[] {uri.getLastPathSegment()}, null, null, "_id");
		if (!c.moveToFirst()) {
			c.close();
			throw new java.io.FileNotFoundException(uri.toString());
		}
		VCard vcard = new VCard();
		vcard.setFormattedName(c.getString(0));
		do {
			String mime = c.getString(1);
			if (PHONE.equals(mime)) {
				// Each number is written as CELL whatever type its row holds, and only name,
				// phones, e-mails and photo are exported, unlike Android's vCard export.
				vcard.addTelephoneNumber(c.getString(2), TelephoneType.CELL);
			} else if (EMAIL.equals(mime)) {
				vcard.addEmail(c.getString(2));
			} else if (PHOTO.equals(mime) && c.getBlob(3) != null) {
				vcard.addPhoto(new Photo(c.getBlob(3), ImageType.JPEG));
			}
		} while (c.moveToNext());
		c.close();
		byte[] text = Ezvcard.write(vcard).version(VCardVersion.V3_0).go().getBytes();
		try {
			File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(text);
			out.close();
			return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, text.length);
		} catch (IOException e) {
			throw new java.io.FileNotFoundException(e.getMessage());
		}
	}
}
