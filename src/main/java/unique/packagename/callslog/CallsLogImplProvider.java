/*
 * Maps six content uris onto three app database tables: the call log (plain or grouped by
 * group_id) and the group-chat and one-to-one message tables, each split into document and text
 * views. Queries, inserts, updates and deletes run straight on the shared database. Every write
 * notifies callLogUri and every query cursor watches that uri, so a write to any table refreshes
 * every open cursor.
 */
package unique.packagename.callslog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import unique.packagename.AppDatabase;

/**
 * Content provider over the app database: the call log (plain and grouped per group_id, newest
 * first, with a count) and the message tables the gallery reads.
 */
public final class CallsLogImplProvider extends ContentProvider {

	public static final String AUTHORITY = "com.northeastvoip.ocy.callslog";
	public static final Uri callLogUri = Uri.parse("content://" + AUTHORITY + "/calllog");
	public static final Uri callLogGroupUri = Uri.parse("content://" + AUTHORITY + "/calllog_group");
	public static final Uri gcDocumentUri = Uri.parse("content://" + AUTHORITY + "/gc_documents");
	public static final Uri gcTextUri = Uri.parse("content://" + AUTHORITY + "/gc_texts");
	public static final Uri documentMessagesUri = Uri.parse("content://" + AUTHORITY + "/documents");
	public static final Uri textMessagesUri = Uri.parse("content://" + AUTHORITY + "/texts");

	/** Column 0 is the row id. */
	public static final String[] projection = {"id AS _id", "number", "type", "duration", "date", "display_name", "group_id"};
	/** Bare columns come from the newest row of each group (SQLite's max() rule). */
	public static final String[] countProjection = {"id AS _id", "number", "type", "duration", "MAX(date) AS date", "display_name", "group_id", "COUNT(*) AS count"};

	/**
	 * Match codes; the matcher returns one for each registered path.
	 */
	private static final int CALLS = 1, GROUPS = 2, GC_DOCUMENTS = 3, GC_TEXTS = 4, DOCUMENTS = 5, TEXTS = 6;
	/** Stored attachment type of documents (tag type 6; 5 is a vCard). */
	private static final String DOCUMENT_TYPE = "6";
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI(AUTHORITY, "calllog", CALLS);
		matcher.addURI(AUTHORITY, "calllog_group", GROUPS);
		matcher.addURI(AUTHORITY, "gc_documents", GC_DOCUMENTS);
		matcher.addURI(AUTHORITY, "gc_texts", GC_TEXTS);
		matcher.addURI(AUTHORITY, "documents", DOCUMENTS);
		matcher.addURI(AUTHORITY, "texts", TEXTS);
	}

	@Override
	public boolean onCreate() {
		// Nothing is opened here: each operation fetches the shared database through db().
		return true;
	}

	private static SQLiteDatabase db() {
		return AppDatabase.getDatabase();
	}

	/**
	 * Uris with no match throw, so getType, insert, update and delete all reject unknown paths.
	 */
	private static String table(Uri uri) {
		switch (matcher.match(uri)) {
			case CALLS:
			case GROUPS:
				return "calllog";
			case GC_DOCUMENTS:
			case GC_TEXTS:
				return "group_chat_messages";
			case DOCUMENTS:
			case TEXTS:
				return "messages";
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		final int match = matcher.match(uri);
		Cursor cursor;
		// Grouped query: one row per group_id, newest first unless the caller gives a sort order.
		// Callers pass countProjection to get the count and the latest date.
		if (match == GROUPS) {
			cursor = db().query("calllog", columns, selection, selectionArgs, "group_id", null,
					TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder);
		} else {
			if (match == GC_DOCUMENTS || match == DOCUMENTS) {
				// The caller's selection is wrapped in parentheses so an OR cannot escape the
				// filter: "a = ? OR b = ?" with [x, y] becomes "(a = ? OR b = ?) AND att_type = ?"
				// with [x, y, 6].
				selection = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + "att_type = ?";
				String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
				if (selectionArgs != null) {
					System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
				}
				args[args.length - 1] = DOCUMENT_TYPE;
				selectionArgs = args;
			}
			// Text uris pass through without an attachment filter.
			cursor = db().query(table(uri), columns, selection, selectionArgs, null, null, sortOrder);
		}
		cursor.setNotificationUri(getContext().getContentResolver(), callLogUri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insert(table(uri), null, values);
		notifyChange();
		// SQLite returns -1 on failure, which becomes a null uri; listeners are notified either
		// way.
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db().delete(table(uri), selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db().update(table(uri), values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(callLogUri, null);
	}
}
