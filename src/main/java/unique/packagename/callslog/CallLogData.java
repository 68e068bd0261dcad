/*
 * Exposes a chosen subset of a cursor's rows: position i here is row positions[i] of the wrapped
 * cursor. Every move method goes through moveToPosition, so that mapping is the only way the
 * wrapped cursor moves. Its own position is kept in a separate field, since the wrapped cursor's
 * position uses source numbering.
 */
package unique.packagename.callslog;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor that shows only the given positions of the underlying cursor.
 */
public final class CallLogData extends CursorWrapper {
	private final CursorPositions rows;
	private int position = -1;

	private CallLogData(Cursor cursor, CursorPositions rows) {
		super(cursor);
		this.rows = rows;
	}

	public static CallLogData create(Cursor cursor, CursorPositions rows) {
		return new CallLogData(cursor, rows);
	}

	@Override
	public int getCount() {
		return rows.positions.length;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public boolean moveToPosition(int newPosition) {
		if (newPosition < 0 || newPosition >= getCount()) {
			// Out-of-range moves park the position at -1 or at count, as a normal cursor does, and
			// leave the wrapped cursor untouched. With 3 rows, moveToPosition(5) sets 3 and
			// returns false.
			position = newPosition < 0 ? -1 : getCount();
			return false;
		}
		position = newPosition;
		return super.moveToPosition(rows.positions[newPosition]);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(position + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount() - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(position + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(position - 1);
	}

	@Override
	public boolean isFirst() {
		return position == 0 && getCount() > 0;
	}

	@Override
	public boolean isLast() {
		return position == getCount() - 1 && getCount() > 0;
	}

	@Override
	public boolean isBeforeFirst() {
		// An empty cursor is both before first and after last.
		return getCount() == 0 || position == -1;
	}

	@Override
	public boolean isAfterLast() {
		return getCount() == 0 || position == getCount();
	}
}
