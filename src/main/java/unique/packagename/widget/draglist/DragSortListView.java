/*
 * Forwards drops to an adapter that implements DropListener and paints the controller's floating
 * bitmap over its rows once they are drawn. Setting the manager here and registering the same
 * controller with setOnTouchListener are separate steps, and a drag needs both: one for the image,
 * the other for the touches.
 */
package unique.packagename.widget.draglist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging; the DragController set as float view manager (and
 * as touch listener) drives the drag, and a drop goes to the adapter when it is a DropListener.
 */
public class DragSortListView extends ListView
{
	private DragController floatViewManager;

	public DragSortListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setFloatViewManager(DragController manager)
	{
		floatViewManager = manager;
	}

	final void drop(int from, int to)
	{
		ListAdapter adapter = getAdapter();
		// An adapter that is not a DropListener gets no call, and the rows stay where they were.
		if (adapter instanceof DropListener)
		{
			((DropListener) adapter).onDrop(from, to);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// The dragged row's image follows the finger.
		if (floatViewManager != null && floatViewManager.floatBitmap != null)
		{
			// Drawn at the left edge and centred on the finger: a 100 px high image with floatY
			// 300 spans 250 to 350.
			canvas.drawBitmap(floatViewManager.floatBitmap, 0, floatViewManager.floatY - floatViewManager.floatBitmap.getHeight() / 2, null);
		}
	}
}
