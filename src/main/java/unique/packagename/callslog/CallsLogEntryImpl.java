/*
 * Adds package-level setters for the base entry's id and date, for code in this package that fills
 * entries from database rows.
 */
package unique.packagename.callslog;

import com.jalvatra.calllog.CallsLogEntry;

import java.util.Date;

/**
 * A call log entry read from the database.
 */
final class CallsLogEntryImpl extends CallsLogEntry {

	final void setId(long id) {
		this.id = id;
	}

	final void setDate(Date date) {
		this.date = date;
	}
}
