/*
 * Drag controller for the codec list that reports no drag position for touches in the left third
 * of the list's width.
 */
package unique.packagename.codec;

import android.view.MotionEvent;

import unique.packagename.widget.draglist.DragController;
import unique.packagename.widget.draglist.DragSortListView;

final class CodecDragController extends DragController {
	final CodecActivity activity;
	DragSortListView listView;
    
    public CodecDragController(CodecActivity activity, DragSortListView dslv) {
        super(dslv);
        this.activity = activity;
        removeEnabled = false;
        listView = dslv;
    }

	@Override
	public int getDragPosition(MotionEvent ev) {
		int dragPos = super.getHitPosition(ev); 
		
		// dragging only starts outside the left third of the row
		int width = listView.getWidth();
		// With a list 900 pixels wide, a touch at x 300 returns -1 and a touch at x 301 returns
		// the hit position.
		if ((int)ev.getX() <= width / 3) {
            return -1;
        }
		
		return dragPos;
	}

}
