/*
 * A row predicate: implementations read the cursor's current row and return true to keep it.
 */
package unique.packagename.callslog;

import android.database.Cursor;

/**
 * Decides whether the cursor's current call log row is shown.
 */
public interface CallFilter {
	boolean accepts(Cursor entry);
}
