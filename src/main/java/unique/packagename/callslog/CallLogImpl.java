/*
 * Keeps the app's own call history in a "calllog" SQLite table as a single shared instance. Writes
 * and deletes go through the provider URI in CallsLogImplProvider, and most reads query the
 * database directly. logCall normalizes the SIP URI, inserts a row and, for phone-like logins with
 * the setting on, also writes the call to the Android system call log. Each insert or delete with
 * a non-null entry ends in notifyListeners, which calls onChanged on every registered listener.
 * Queries return rows newest first; the finders built on queryCalls return null when nothing
 * matches, while findEntriesByNumber returns an empty array.
 */
package unique.packagename.callslog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog.Calls;

import com.jalvatra.calllog.CallLog2;
import com.jalvatra.calllog.CallsLogEntry;
import com.jalvatra.calllog.Listener;
import com.jalvatra.log.Log2;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.sip.SipUri;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import unique.packagename.AppDatabase;
import unique.packagename.VippieApplication;
import unique.packagename.registration.CountryCodeResolver;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.DateFormatter;
import unique.packagename.util.DateUtils2;
import unique.packagename.util.StringUtils2;

/**
 * An in-device implementation of call log. 
 */
public class CallLogImpl implements CallLog2 {

	/*
	 * Singleton access
	 */

	private final static String[] columns = {"id", "number", "type", "duration", "date", "display_name"};
	private static CallLogImpl instance;
	/**
	 * Dates are stored as text in this pattern, so sorting the text also sorts by time; this is
	 * what "date desc" relies on, and getCallIds can match a whole day by prefix.
	 */
	private final DateFormatter dateFormatter = new DateFormatter("yyyy-MM-dd HH:mm:ss");
	private SQLiteDatabase database;
	/**
	 * notifyListeners calls these in registration order; a listener added twice is kept and called
	 * twice.
	 */
	private List<Listener> listeners;
	private CallLogImpl() { 
		database = AppDatabase.getDatabase();
		listeners = new LinkedList<Listener>();
	}

	/**
	 * Locking on the class ensures that only one instance is ever created, even when the first
	 * calls arrive together.
	 */
	public static CallLog2 getInstance() {
		synchronized (CallLogImpl.class) {
			if (instance == null) {
				instance = new CallLogImpl();
			}
		}
		return instance;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}


	public void logCall(SipUri uri, int  type, int sec, Date date) {
		// log the call

		ContentValues values = new ContentValues();

		AccountSettings settings = VippieApplication.getSettings();
		String login = uri.user;
		String number = uri.displayName;
		// Only the first "int" in the display name is removed.
		if(number.startsWith("int"))
			number = number.replaceFirst("int", "");
		// A login starting with "int0" gets the country code in place of the 0; for example,
		// "int0123" with country code 48 becomes "int48123".
		if(login.startsWith("int0"))
			login = login.replaceFirst("int0", "int"+settings.getCountryCode());

		SipUri uri2 = SipUri.create(login, uri.host, number, uri.params); 
		String nb = uri2.displayName;
		// Types 0 (incoming) and 2 (missed) get a leading plus, so "4812" is stored as "+4812";
		// numbers starting with a letter or already with a plus stay as they are.
		if (type == 0 || type == 2) {
			boolean format = !(SipContactsSync.startsWithLetter(nb)
					|| nb.startsWith("+"));
			if (format) {
				nb = "+" + nb;
			}
		}
		uri2 = SipUri.create(uri2.user, uri2.host, nb, uri2.params);

		// The number column holds the login and display_name holds the formatted number; readCall
		// maps them back into name and number.
		values.put("number", uri2.user);
		values.put("display_name", uri2.displayName);
		values.put("type", type);
		values.put("duration", sec);
		values.put("date", dateFormatter.format(date));
		values.put( "id_history", 0L);
		
		VippieApplication.getResolver().insert(
		        CallsLogImplProvider.callLogUri, values);
		
		// Also writes a copy to the system call log, but only for logins that match a phone
		// pattern and only when the native call log setting is on.
		boolean eligible = CountryCodeResolver.matchesPhonePattern(uri2.user);
		if(eligible && VippieApplication.getSettings().isNativeCallLogEnabled()) {
			ContentResolver resolver = VippieApplication.getResolver();
			ContentValues system_values = new ContentValues();
			
			
			// A system call-log entry is written only when the display name is not empty.
			if(!StringUtils2.isEmpty(uri2.displayName)){
			
			int callType = 0;
				system_values.put(Calls.NUMBER, uri2.displayName);
				system_values.put(Calls.DATE, date.getTime());
				system_values.put(Calls.DURATION, sec);
				// Types 1 and 3 are recorded as outgoing; any unknown type is recorded as missed.
				switch ( type ) {
				case 0:
					callType = Calls.INCOMING_TYPE;
					break;
				case 1:
				case 3:
					callType = Calls.OUTGOING_TYPE;
					break;
				case 2:
					callType = Calls.MISSED_TYPE;
					break;
				default:
					callType = Calls.MISSED_TYPE;
			}
			system_values.put(Calls.TYPE, callType);
			system_values.put(Calls.NEW, 1);
			system_values.put(Calls.CACHED_NAME, uri2.displayName);
            
            resolver.insert(Calls.CONTENT_URI, system_values);
			}
		}
		// Listeners are notified whether or not the system call-log copy was written.
		notifyListeners();
	}

	public CallsLogEntry[] findEntriesByNumber(String number) {
		CallsLogEntry[] result = null;

		// A null number returns every row. Otherwise LIKE is given the value without wildcards, so
		// it must match the whole login or the whole display name.
		if (number == null) {
			long before = System.currentTimeMillis();
			final Cursor cursor = database.query(true, "calllog", columns,
					null, null, null, null, "date desc", null);

			int k = 0;
			result = new CallsLogEntry[cursor.getCount()];
			while (cursor.moveToNext()) {
				result[k++] = readCall(cursor);
			}
			
			cursor.close();
			long after = System.currentTimeMillis();
			
			StringBuilder sb = new StringBuilder();
			sb.append("CallLogImpl: fetching All took: ");
			sb.append(after - before);
			sb.append("ms");
			
			Log2.info();
		} else if (number != null) {
			String[] selectionArgs = new String[] { String.valueOf(number),
					String.valueOf(number) };
			final Cursor cursor = database.query(true, "calllog", columns,
					"number LIKE ? OR display_name LIKE ?", selectionArgs,
					null, null, "date desc", null);

			int k = 0;
			result = new CallsLogEntry[cursor.getCount()];
			while (cursor.moveToNext()) {
				result[k++] = readCall(cursor);
			}
			
			cursor.close();
		}

		return result;
	}

	public CallsLogEntry[] findEntriesByType(int type, String number) {

		long before = System.currentTimeMillis();

		CallsLogEntry[] result = null;
		String selection = "type = ?";
		String[] selectionArgs = null;

		// The values in selectionArgs follow the order of the placeholders: first the type, then
		// the number for both the login and the display-name checks.
		if (number != null) {
			selection += (" AND " + "(number LIKE ? OR display_name LIKE ?)");
			selectionArgs = new String[] { String.valueOf(type), number, number };
		} else {
			selectionArgs = new String[] { String.valueOf(type) };
		}
		result = queryCalls(selection, selectionArgs);
		
		long after = System.currentTimeMillis();
		
		StringBuilder sb = new StringBuilder();
		sb.append("CallLogImpl: fetching Type took: ");
		sb.append(after - before);
		sb.append("ms");
		
		Log2.info();
		return result;
	}
	
	private CallsLogEntry[] queryCalls(String select, String[] selectionArgs) {
		
		CallsLogEntry[] result = null;
		
		final Cursor cursor = database.query(true,"calllog", columns,
				select, selectionArgs, null, null, "date desc", null);
		int k = 0;
		
		// The array is allocated only when rows exist, so a query with no matches returns null.
		if (cursor.getCount() > 0) {
			result = new CallsLogEntry[cursor.getCount()];
		}

		while (cursor.moveToNext()) {
			result[k++] = readCall(cursor);
		}

		cursor.close();
		
		return result;
	}

	public CallsLogEntry[] findEntriesByName(String login) {

		String[] selectionArgs = null;
		long before = System.currentTimeMillis();
		
		CallsLogEntry[] result = null;
		// Limits results to types 0 to 3; since the type checks are joined by OR, the order of the
		// values does not matter.
		String selection = "( type = ? OR type = ? OR type = ? OR type = ? )";

		if (login != null) {
			selection += (" AND "+ "number LIKE ?");
			// The login is matched against the number column, which holds the SIP login.
			selectionArgs = new String[] { "0", "2", "1", "3", login };
		} else {
			selectionArgs = new String[] { "0", "2", "1", "3" };
		}

		result = queryCalls(selection, selectionArgs);
		
		long after = System.currentTimeMillis();
		
		StringBuilder sb = new StringBuilder();
		sb.append("CallLogImpl: fetching Type took: ");
		sb.append(after - before);
		sb.append("ms");
		
		Log2.info();

		return result;
	}

	public void deleteEntry(CallsLogEntry call) {
		if (call!=null) {
			// A null entry is ignored and no listener is notified.
			String[] selectionArgs = new String[] { String.valueOf(call.id)};
			VippieApplication.getResolver().delete(CallsLogImplProvider.callLogUri, "id = ?", selectionArgs);
			
			notifyListeners();
		}
	}

	public void removeEntry(CallsLogEntry call) {
		if (call!=null) {
			// Builds a list of ids from the merged group; ids [5, 7, 9] give "id in (5,7,9)". The
			// ids are numbers, so no quoting is needed.
			StringBuilder selection = new StringBuilder();
			selection.append("id in ");
			ArrayList<Long> ids = call.getIds();
			selection.append("(");
			for (int i = 0; i < ids.size(); i++) {
			    selection.append(ids.get(i));
			    if (i < ids.size() - 1) {
			        selection.append(",");
			    }
			}
			selection.append(")");
			
			VippieApplication.getResolver().delete(CallsLogImplProvider.callLogUri, selection.toString(), null);
			
			notifyListeners();
		}
	}

	/** Deletes every call with the entry's login. */
	public void removeAllEntries(CallsLogEntry call) {
		// call.name holds the number column, which readCall fills with the login.
		VippieApplication.getResolver().delete(CallsLogImplProvider.callLogUri, "number = ?", new String[] { call.name });
		notifyListeners();
	}

	private static CallsLogEntry readCall(Cursor cursor) {

		CallsLogEntryImpl c = new CallsLogEntryImpl();
		// Column indexes follow the order of the columns array: 0 id, 1 number into name, 2 type,
		// 3 duration, 4 date, 5 display_name into number.
		c.setId(cursor.getLong(0));
		c.name = cursor.getString(1);
		c.type = cursor.getInt(2);
		c.duration = cursor.getInt(3);
		c.number = cursor.getString(5);
		
		// If the date cannot be parsed, the error is logged and the entry is returned with no date
		// set.
		try {
			Date date = DateUtils2.parseDate(cursor.getString(4),
					TimeZone.getDefault());
			c.setDate(date);
		} catch (ParseException ex) {
			Log2.info(ex);
		}
		return c;
	}

	private void notifyListeners() {
		for (Listener listener : listeners) {
			listener.onChanged();
		}
	}

    @Override
    public ArrayList<Long> getCallIds(String number, Date date) {
        // Only the day part of the date is kept, and a trailing % is added so that any time on
        // that day matches.
        DateFormatter formatter = new DateFormatter("yyyy-MM-dd");
        String d = formatter.format(date);
        String predicate = "group_id==?" + " AND ";
        predicate += "date like ?";
        String[] selectionArgs = new String[] { number, d + "%" };
        Cursor cursor = VippieApplication.getResolver().query(CallsLogImplProvider.callLogUri, 
                CallsLogImplProvider.projection, predicate , selectionArgs, null);
        
        ArrayList<Long> result = new ArrayList<Long>();
        
        if (cursor.moveToFirst()) {
           do {
               // The first column of the provider projection is read as the id.
               result.add(cursor.getLong(0));
           } while (cursor.moveToNext());
        }
        cursor.close();
        
        return result;
    }

    @Override
    public CallsLogEntry[] findEntriesByTypes(String[] types) {

    long before = System.currentTimeMillis();
        
        CallsLogEntry[] result = null;
        String selection = "type = ?";

        // the selection always covers exactly two types
        for (int i = 0; i < 1; i++) {
            selection += " OR type = ?";
        }
        

        // The loop adds one more check, so the selection is "type = ? OR type = ?", and types must
        // hold exactly two values.
        result = queryCalls(selection, types);
        
        long after = System.currentTimeMillis();
        
        StringBuilder sb = new StringBuilder();
        sb.append("CallLogImpl: fetching Type took: ");
        sb.append(after - before);
        sb.append("ms");
        
        Log2.info();
        return result;
    
	}
}
