/*
 * Binds call log rows from a cursor whose columns follow CallsLogImplProvider's projection or
 * countProjection. bindView draws each row straight from the cursor. getEntry turns the row at a
 * position into a CallsLogEntry, running a second provider query to gather every row id in its
 * group.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.calllog.CallsLogEntry;
import com.jalvatra.log.Log2;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import unique.packagename.VippieApplication;
import unique.packagename.util.DateUtils2;

/**
 * Call log rows (one per group of calls) over a cursor of CallsLogImplProvider's projections.
 */
public class BaseCallLogAdapter extends CursorAdapter {

	/**
	 * Indexed by call type 0 to 3; type 3 reuses the outgoing icon.
	 */
	private static final int[] TYPE_ICONS = {R.drawable.ic_call_log_in, R.drawable.ic_call_log_out,
			R.drawable.ic_call_log_missed, R.drawable.ic_call_log_out};

	public BaseCallLogAdapter(Context context) {
		// Starts with no cursor and no flags, so nothing is shown and no content observer is
		// registered until a cursor is swapped in.
		super(context, null, 0);
	}

	/** The number the row is shown and searched by (the display_name column). */
	public static String getNumber(Cursor cursor) {
		// getColumnIndexOrThrow throws if the cursor lacks the column.
		return cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
	}

	public CallsLogEntry getEntry(int position) {
		final Cursor cursor = (Cursor) getItem(position);
		final CallsLogEntry entry = new CallsLogEntry();
		// Column 0 is _id in both projections.
		entry.id = cursor.getLong(0);
		// The entry's name is read from the number column, while its number comes from
		// display_name through getNumber.
		entry.name = cursor.getString(cursor.getColumnIndexOrThrow("number"));
		entry.number = getNumber(cursor);
		entry.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		entry.duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
		entry.date = readDate(cursor);
		final String group = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
		entry.setSipAddress(group);
		// Only countProjection has a count column; plain rows count as one call.
		final int count = cursor.getColumnIndex("count");
		entry.setGroupCount(count < 0 ? 1 : cursor.getInt(count));
		// Queries by the row's group_id to collect the id of every call in the group, not just the
		// newest one shown.
		final Cursor ids = mContext.getContentResolver().query(CallsLogImplProvider.callLogUri,
				CallsLogImplProvider.projection, "group_id = ?", new String[] {group}, null);
		if (ids != null) {
			while (ids.moveToNext()) {
				entry.addId(ids.getLong(0));
			}
			ids.close();
		}
		return entry;
	}

	/**
	 * An unparsable date is logged and replaced by the epoch, so the row still binds.
	 */
	private static Date readDate(Cursor cursor) {
		try {
			return DateUtils2.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("date")), TimeZone.getDefault());
		} catch (ParseException e) {
			Log2.info(e);
			return new Date(0);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.callslog_list_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Types outside 0 to 3 fall back to the missed-call icon at index 2.
		final int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		// The count suffix appears only when a count column exists and it exceeds one, e.g. "(3)";
		// single calls show none.
		final int count = cursor.getColumnIndex("count");
		((TextView) view.findViewById(R.id.calllog_row_name)).setText(VippieApplication.getDisplayName(getNumber(cursor)));
		((TextView) view.findViewById(R.id.calllog_row_count)).setText(
				count >= 0 && cursor.getInt(count) > 1 ? "(" + cursor.getInt(count) + ")" : "");
		((TextView) view.findViewById(R.id.calllog_row_date)).setText(
				DateUtils.getRelativeTimeSpanString(readDate(cursor).getTime()));
		((ImageView) view.findViewById(R.id.calllog_row_type)).setImageResource(TYPE_ICONS[type >= 0 && type < 4 ? type : 2]);
	}
}
