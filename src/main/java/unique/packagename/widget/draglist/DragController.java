/*
 * As the list's touch listener, it records on ACTION_DOWN which row is dragged and draws that row
 * into floatBitmap, updates floatY on every move, and on ACTION_UP finds the target row and calls
 * DragSortListView.drop. floatBitmap and floatY are package-private so
 * DragSortListView.dispatchDraw can paint the image. dragFrom is -1 whenever no drag runs, and
 * endDrag restores that state before the drop is delivered.
 */
package unique.packagename.widget.draglist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Starts a drag when a row is touched on its drag handle, moves the row's floating image with the
 * finger and drops the row where the finger is lifted.
 */
public class DragController implements View.OnTouchListener
{
	/** This version never removes rows; a drop always moves one. */
	public boolean removeEnabled = true;
	/** The handle view's id in a row, or 0 when the whole row is the handle. */
	public int dragHandleId;
	private final DragSortListView listView;
	private int dragFrom = -1;
	Bitmap floatBitmap;
	int floatY;

	public DragController(DragSortListView dslv)
	{
		listView = dslv;
	}

	/**
	 * The position of the row whose drag handle is under the touch, or -1.
	 */
	public int getHitPosition(MotionEvent ev)
	{
		// getX and getY are local to the view the listener is set on, which must be the list for
		// pointToPosition to match.
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = listView.pointToPosition(x, y);
		if (position == AdapterView.INVALID_POSITION)
		{
			return -1;
		}
		// pointToPosition gives an adapter position, while getChildAt takes an index among the
		// visible children, hence the first visible position is subtracted.
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
		if (handle == null)
		{
			return -1;
		}
		int left = row.getLeft();
		int top = row.getTop();
		// Adds the offsets of the handle and each parent below the row, turning the handle's
		// bounds into list coordinates: row top 120, handle top 8 inside a container at top 4
		// gives 132. When the row is the handle the loop adds nothing.
		for (View v = handle; v != row; v = (View) v.getParent())
		{
			left += v.getLeft();
			top += v.getTop();
		}
		// Right and bottom edges are exclusive, as view bounds are.
		return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight() ? position : -1;
	}

	/**
	 * The position a touch starts dragging, or -1 to start none.
	 */
	public int getDragPosition(MotionEvent ev)
	{
		// A hook for subclasses; by default only a touch on a handle starts a drag.
		return getHitPosition(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			dragFrom = getDragPosition(ev);
			if (dragFrom < 0)
			{
				return false;
			}
			View row = listView.getChildAt(dragFrom - listView.getFirstVisiblePosition());
			// A row not yet laid out has no size, and createBitmap rejects a zero dimension, so
			// the drag then goes on without an image.
			if (row.getWidth() > 0 && row.getHeight() > 0)
			{
				floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
				row.draw(new Canvas(floatBitmap));
			}
			floatY = (int) ev.getY();
			// Returning true consumes the event, so the list's own touch handling does not act on
			// it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragFrom < 0)
			{
				return false;
			}
			floatY = (int) ev.getY();
			listView.invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (dragFrom < 0)
			{
				return false;
			}
			int to = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to == AdapterView.INVALID_POSITION)
			{
				// Above the first row drops at the top, anywhere else at the end.
				to = ev.getY() < 0 ? 0 : listView.getCount() - 1;
			}
			// dragFrom is read first because endDrag sets it back to -1.
			int from = dragFrom;
			endDrag();
			// Delivered after endDrag, so when the adapter reorders, the list no longer paints the
			// floating image.
			listView.drop(from, to);
			return true;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			// A cancelled gesture drops nothing.
			return false;
		default:
			// Other actions, such as a second finger, are consumed only while a drag runs.
			return dragFrom >= 0;
		}
	}

	private void endDrag()
	{
		dragFrom = -1;
		floatBitmap = null;
		listView.invalidate();
	}
}
